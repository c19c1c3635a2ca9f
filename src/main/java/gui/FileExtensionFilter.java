/*
 * Decides which files a Swing file chooser lists: every directory, so the user can move between
 * folders, and any file whose name ends in a dot plus one of the extensions.
 */
package gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files ending in one of the given extensions.
 */
public class FileExtensionFilter extends FileFilter {

    private String[] extensions;

    public FileExtensionFilter(String[] extensions) {
        this.extensions = extensions;
    }

    public boolean accept(File file) {
        if (file.isDirectory()) return true;
        String name = file.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            // Both sides are lowercased, so 'Song.TXT' matches the extension 'txt'.
            if (name.endsWith("." + extensions[i].toLowerCase())) return true;
        }
        return false;
    }

    public String getDescription() {
        String description = "";
        for (int i = 0; i < extensions.length; i++) {
            // {"txt", "xml"} gives "*.txt, *.xml"; an empty array gives an empty description.
            description += (i > 0 ? ", " : "") + "*." + extensions[i];
        }
        return description;
    }
}
