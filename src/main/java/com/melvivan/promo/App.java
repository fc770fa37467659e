package com.melvivan.promo;

import org.json.JSONObject;

/**
 * One app of the promo list, read from an entry of the server's "apps" array. A missing key
 * gives "".
 */
public class App {

	private String nom;
	private String description;
	private String descriptionFR;
	private String image;
	private String link;

	public App(JSONObject json) {

		nom = json.optString("nom");
		description = json.optString("description");
		descriptionFR = json.optString("descriptionFR");
		image = json.optString("image");
		link = json.optString("link");
	}

	public String getNom() {

		return (nom);
	}

	public String getDescription() {

		return (description);
	}

	public String getDescriptionFR() {

		return (descriptionFR);
	}

	public String getImage() {

		return (image);
	}

	/**
	 * The package name of the app's store page.
	 */
	public String getLink() {

		return (link);
	}
}
