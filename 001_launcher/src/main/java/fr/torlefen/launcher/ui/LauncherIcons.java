/*
 * Draws the small icons that the launcher window and the splash put beside their labels, from
 * plain JavaFX shapes on an 18 by 18 grid: user, play, gear, download, link, cube, server, news and
 * check. Each icon is a fresh StackPane carrying the style classes "launcher-icon" and
 * "launcher-icon-<name>"; its outlines carry "icon-line" and its solid parts "icon-fill", so the
 * stylesheets can recolour them. The colours set here are the fallback when no stylesheet applies.
 */
package fr.torlefen.launcher.ui;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.transform.Rotate;

/** Icônes vectorielles du launcher. */
final class LauncherIcons {
    private static final double SIZE = 18;
    private static final Color INK = Color.web("#dfe6ee");

    private LauncherIcons() {}

    /**
     * Returns a new node on each call, since a JavaFX node can only sit in one place of a scene.
     * An unknown name throws IllegalArgumentException.
     */
    static StackPane create(String name) {
        Node[] shapes = switch (name) {
            case "user" -> new Node[] {
                    line(new Circle(9, 6, 3.5)),
                    line(new Arc(9, 16.5, 6, 5.5, 0, 180))};
            case "play" -> new Node[] {fill(new Polygon(5, 3, 15, 9, 5, 15))};
            case "gear" -> gear();
            case "download" -> new Node[] {
                    line(new Line(9, 2, 9, 11)),
                    line(new Polyline(5, 7.5, 9, 11.5, 13, 7.5)),
                    line(new Polyline(3, 12.5, 3, 16, 15, 16, 15, 12.5))};
            case "link" -> new Node[] {
                    line(new Polyline(10, 3, 15, 3, 15, 8)),
                    line(new Line(15, 3, 8, 10)),
                    line(new Polyline(12, 11, 12, 15, 3, 15, 3, 6, 7, 6))};
            case "cube" -> new Node[] {
                    line(new Polygon(9, 2, 15.5, 5.5, 15.5, 12.5, 9, 16, 2.5, 12.5, 2.5, 5.5)),
                    line(new Polyline(2.5, 5.5, 9, 9, 15.5, 5.5)),
                    line(new Line(9, 9, 9, 16))};
            case "server" -> new Node[] {
                    line(rounded(2.5, 2.5, 13, 5.5)),
                    line(rounded(2.5, 10, 13, 5.5)),
                    fill(new Circle(5.5, 5.25, 1)),
                    fill(new Circle(5.5, 12.75, 1))};
            case "news" -> new Node[] {
                    line(rounded(2.5, 2.5, 13, 13)),
                    line(new Line(5.5, 6.5, 12.5, 6.5)),
                    line(new Line(5.5, 9.5, 12.5, 9.5)),
                    line(new Line(5.5, 12.5, 10, 12.5))};
            case "check" -> new Node[] {line(new Polyline(3.5, 9.5, 7.5, 13.5, 14.5, 4.5))};
            default -> throw new IllegalArgumentException("Icône inconnue : " + name);
        };
        // The transparent square fixes the drawing's bounds, so every icon has the same size
        // whatever its shapes cover.
        Rectangle bounds = new Rectangle(SIZE, SIZE, Color.TRANSPARENT);
        Group drawing = new Group(bounds);
        drawing.getChildren().addAll(shapes);
        StackPane icon = new StackPane(drawing);
        icon.getStyleClass().addAll("launcher-icon", "launcher-icon-" + name);
        icon.setMinSize(SIZE, SIZE);
        icon.setMaxSize(SIZE, SIZE);
        icon.setMouseTransparent(true);
        return icon;
    }

    /** A ring with eight square teeth around it and a hole in the middle. */
    private static Node[] gear() {
        Node[] shapes = new Node[10];
        for (int i = 0; i < 8; i++) {
            Rectangle tooth = new Rectangle(7.75, 1.5, 2.5, 3);
            tooth.getTransforms().add(new Rotate(i * 45, 9, 9));
            shapes[i] = fill(tooth);
        }
        shapes[8] = line(new Circle(9, 9, 5));
        shapes[9] = line(new Circle(9, 9, 1.75));
        return shapes;
    }

    private static Rectangle rounded(double x, double y, double width, double height) {
        Rectangle rectangle = new Rectangle(x, y, width, height);
        rectangle.setArcWidth(3);
        rectangle.setArcHeight(3);
        return rectangle;
    }

    private static Shape line(Shape shape) {
        if (shape instanceof Arc arc) arc.setType(ArcType.OPEN);
        shape.setFill(Color.TRANSPARENT);
        shape.setStroke(INK);
        shape.setStrokeWidth(1.6);
        shape.setStrokeLineCap(StrokeLineCap.ROUND);
        shape.setStrokeLineJoin(StrokeLineJoin.ROUND);
        shape.getStyleClass().add("icon-line");
        return shape;
    }

    private static Shape fill(Shape shape) {
        shape.setFill(INK);
        shape.getStyleClass().add("icon-fill");
        return shape;
    }
}
