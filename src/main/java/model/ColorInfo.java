package model;

/**
 * What a colour chooser's owner attaches to each of its items (the chooser hands it on as given).
 */
public class ColorInfo {
}
