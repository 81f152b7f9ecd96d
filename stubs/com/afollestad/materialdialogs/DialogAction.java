// Stand-in for afollestad material-dialogs 0.9.x (it needs the old support library, not served): which button was clicked.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
