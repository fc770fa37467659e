package com.md.buzz.model;

/**
 * One feed of the menu: its id (also the cache key suffix), its title, its feed URL and its image.
 */
public class HideMenuItem {

  private String id;
  private String titre;
  private String url;
  private String image;

  public HideMenuItem(String id, String titre, String url, String image) {
    this.id = id;
    this.titre = titre;
    this.url = url;
    this.image = image;
  }

  public String getId() {
    return id;
  }

  public String getTitre() {
    return titre;
  }

  public String getUrl() {
    return url;
  }
}
