/*
 * The launcher's start. It runs LauncherWindow as the JavaFX application; the shaded JAR names
 * this class as its Main-Class, and LauncherUpdate locates the running JAR through it. Starting
 * from a class that does not extend Application lets the JAR run with JavaFX on the classpath.
 */
package fr.torlefen.launcher;

import fr.torlefen.launcher.ui.LauncherWindow;

import javafx.application.Application;

public final class Main {
    private Main() {}

    public static void main(String[] arguments) {
        Application.launch(LauncherWindow.class, arguments);
    }
}
