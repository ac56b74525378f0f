package com.valvaren.player;

import com.valvaren.util.AppConfig;

import java.util.ArrayList;

/**
 * The caption drawn on each key, key i at i - 1: the key name in capitals, with "#" for the "m"
 * of a black key.
 */
public class NoteLabels {
    private static NoteLabels instance;
    public ArrayList<String> labels = new ArrayList<String>();

    private NoteLabels() {
        for (String name : AppConfig.keyNames)
            labels.add(name.toUpperCase().replace("M", "#"));
    }

    public static NoteLabels getInstance() {
        if (instance == null)
            instance = new NoteLabels();
        return instance;
    }
}
