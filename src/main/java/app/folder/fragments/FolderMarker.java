/*
 * A download marker that also gives access to the FolderFragment that started it.
 */
package app.folder.fragments;

import app.util.callback.Marker;

/**
 * Marker of a download started from the citizen folder: once the downloaded file is opened,
 * OpenFileRunnable clears the folder's loading flag through it.
 */
public interface FolderMarker extends Marker {
    FolderFragment getFolder();
}
