package com.game;

import platform.console.ui.ConsoleCommandHandler;

public class DebugConsoleListener extends ConsoleCommandHandler {
}
