/*
 * Stand-in for the Nokia UI API's DirectGraphics, which MicroEmulator does not have. The game only
 * holds a reference to it and calls none of its methods.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
}
