package com.dorvilix.controls;

/**
 * This interface defines methods used to retrieve, and perform other tasks on
 * Splus Swing controls with a common, consistent interface.
 */
public interface SplusControlMethods {
    /**
     * Values travel as strings so callers can read and set every control the same way.
     * getOptionList may return null or an empty array.
     */
    public String getValue();
    public void setValue(String value);
    public String[] getOptionList();
    public void setOptionList(String[] list);
    public String getText();
    public void setText(String value);
    public int getMnemonic();
    public void setMnemonic(char mnemonic);
    public void setMnemonic(int mnemonic);
    public boolean isEnabled();
    public void setEnabled(boolean enabled);
}
