package com.samsung.android.watch.watchface.stylize;

/**
 * Selections are addressed either by string option key and value or by numeric selections id and
 * candidate id. Setters report their outcome as a boolean.
 */
public interface IResultXmlData {
    /**
     * Save result data
     */
    void save();

    /**
     * Load result data
     */
    void load();

    /**
     * Get the selections id associated with option
     */
    int getSelectionId(String optionKey);

    /**
     * Get the selected candidate value associated with option
     */
    String getSelectedCandidate(String optionKey);

    /**
     * Get the selected candidate id associated with selections id
     */
    int getSelectedCandidate(int selectionsId);

    /**
     * Set the selected candidate value associated with option
     */
    boolean setSelectedCandidate(String optionKey, String selectedValue);

    /**
     * Set the selected candidate id associated with selections id
     */
    boolean setSelectedCandidate(int selectionsId, int selectedId);
}
