/*
 * Command executor for the desktop debug console, adding nothing beyond what it inherits.
 */
package com.game;

import com.strongjoshua.console.CommandExecutor;

public class DebugConsoleListener extends CommandExecutor {
}
