/*
 * Tests the favourites database against real drawings parsed from the stub page JSON. Rows are
 * saved and looked up by category, and each test gets a fresh adapter on the Robolectric
 * application.
 */
package com.obvador.draw3d;

import com.google.gson.Gson;
import com.obvador.draw3d.Database.DBAdapter;
import com.obvador.draw3d.Model.ImageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The favourites table: one row per category, looked up and deleted by category. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
    private DBAdapter db;
    private List<ImageObject.dataobj> page;

    @Before
    public void setUp() throws Exception {
        db = new DBAdapter(RuntimeEnvironment.getApplication());
        page = pageData();
    }

    /** The drawings of stubs/data/pages/14.json, the page the home screen shows. */
    static List<ImageObject.dataobj> pageData() throws Exception {
        try (FileReader in = new FileReader("stubs/data/pages/14.json")) {
            // Gson fills ImageObject from the page JSON, and the drawing list is its data field.
            return new Gson().fromJson(in, ImageObject.class).data;
        }
    }

    @Test
    public void duplicateCategoryIsRejectedAndFirstRowKept() {
        // Both rows use the category "Cube" although the drawings differ, so only the first save
        // may stick.
        db.saveDrawData("Cube", page.get(0), "first.pkg", "First");
        db.saveDrawData("Cube", page.get(1), "second.pkg", "Second");

        assertEquals(1, db.getFavData().size());
        assertEquals(page.get(0).thumb_image, db.getSingleFavData("Cube").get(0).thumb_image);
        // The package name must also come from the first save, which shows the whole row was kept,
        // not just the image.
        assertEquals("first.pkg", db.getSinglePackName("Cube"));
    }

    @Test
    public void getFavDataReturnsAllRowsAndDeleteRemovesOnlyThatCategory() {
        for (ImageObject.dataobj d : page.subList(0, 3)) {
            db.saveDrawData(d.category, d, "p", "a");
        }
        // Compared as ordered lists, so getFavData must return rows in the order they were saved.
        assertEquals(categories(page.subList(0, 3)), categories(db.getFavData()));

        db.deleteDrawDetails(page.get(1).category);

        List<ImageObject.dataobj> left = new ArrayList<>(page.subList(0, 3));
        // Removes index 1 to mirror deleting the middle category; the other two must remain in
        // order.
        left.remove(1);
        assertEquals(categories(left), categories(db.getFavData()));
    }

    @Test
    public void lookupsReturnStoredValuesAndNullForUnknownCategory() {
        db.saveDrawData("Cube", page.get(0), "cube.pkg", "Cube App");
        db.saveDrawData("Hole", page.get(2), "hole.pkg", "Hole App");

        assertEquals("hole.pkg", db.getSinglePackName("Hole"));
        assertEquals("Hole App", db.getSingleAppName("Hole"));
        // "Stairs" was never saved, so both lookups must give null and not an empty string.
        assertNull(db.getSinglePackName("Stairs"));
        assertNull(db.getSingleAppName("Stairs"));
    }

    private static List<String> categories(List<ImageObject.dataobj> rows) {
        List<String> out = new ArrayList<>();
        for (ImageObject.dataobj d : rows) {
            out.add(d.category);
        }
        return out;
    }
}
