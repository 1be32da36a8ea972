/*
 * Stand-in for the face-landmark detection SDK, which cannot be had here. It finds no face unless a file
 * "<image path>.landmarks" lies beside the image: one "x y" pair of image pixels per line, returned as the face's points.
 */
package com.face.landmark;

import android.graphics.PointF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FaceLandmarkDetector {
    /** The face's landmarks in the image's pixels, or null when no face is found. */
    public static List<PointF> detect(String imagePath) {
        File file = new File(imagePath + ".landmarks");
        if (!file.isFile()) {
            return null;
        }
        List<PointF> points = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2) {
                    points.add(new PointF(Float.parseFloat(parts[0]), Float.parseFloat(parts[1])));
                }
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        return points.isEmpty() ? null : points;
    }
}
