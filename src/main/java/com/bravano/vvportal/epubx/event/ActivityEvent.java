package com.bravano.vvportal.epubx.event;

/**
 * Tells the pages to restyle: type 1 night mode (option), type 2 a background colour (text),
 * type 3 a new font size (setting) with the page index to reload around.
 */
public class ActivityEvent {
    private int index;
    private int setting;
    private String text = "";
    private boolean option;
    private final int type;

    public ActivityEvent(int index, int setting, int type) {
        this.index = index;
        this.setting = setting;
        this.type = type;
    }

    public ActivityEvent(String text, boolean option, int type) {
        this.text = text;
        this.option = option;
        this.type = type;
    }

    public int getType() { return type; }

    public boolean getOption() { return option; }

    public String getText() { return text; }

    public int getSetting() { return setting; }

    public int getIndex() { return index; }
}
