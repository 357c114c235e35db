/*
 * Keeps three in-memory lists of absolute file paths, one for each picture folder under the shared
 * Pictures directory. The type argument picks the list: 0 binocular, 1 thermal, any other value
 * telescope. Load methods rebuild a list from its folder, creating the folder if missing, and sort
 * the paths in reverse order. Add methods push a new path to the front or, given null, reload that
 * list. Getters return entries by position as raw paths or as file URIs from one lazily created
 * shared instance.
 */
package app.camera;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MediaPathStore {

    /**
     * Created on the first getInstance call.
     */
    private static MediaPathStore instance = null;

    /**
     * Each name is appended to the public Pictures directory; being public, static and non-final,
     * a change redirects later loads and folder getters.
     */
    public static String telescopeFolderName = "Big Telescope Zoom HD Camera";
    public static String thermalFolderName = "Thermal Effects Pictures Acme Apps";
    public static String binocularFolderName = "Binocular Model Zoom Cam Acme Apps";

    /**
     * Set by removePath; nothing in this class clears it.
     */
    public boolean needsRefresh = false;

    private final ArrayList savedPaths = new ArrayList<>();

    /**
     * Raw ArrayLists of String paths; getPathList hands out these live lists, so callers can
     * modify them.
     */
    private final ArrayList telescopePaths = new ArrayList<>();
    private final ArrayList thermalPaths = new ArrayList<>();
    private final ArrayList binocularPaths = new ArrayList<>();

    public static MediaPathStore getInstance() {
        if (instance == null) {
            instance = new MediaPathStore();
        }
        return instance;
    }

    /**
     * A null path reloads the whole folder instead of adding; otherwise inserting at index 0 keeps
     * the newest entry first.
     */
    public void addBinocularPath(String path) {
        if (path == null) {
            this.loadBinocularPaths();
            return;
        }
        Log.d("MediaPaths", "uri = " + path);
        this.binocularPaths.add(0, path);
    }

    /**
     * Same rule as addBinocularPath, but for a File, using its absolute path.
     */
    public void addBinocularFile(File file) {
        if (file == null) {
            this.loadBinocularPaths();
        } else {
            Log.d("MediaPaths", "uri = " + file.getAbsolutePath());
            final String absolutePath = file.getAbsolutePath();
            Log.d("MediaPaths", "uri = " + absolutePath);
            this.binocularPaths.add(0, absolutePath);
        }
    }

    /**
     * Same rule as addBinocularPath, but for the telescope list.
     */
    public void addTelescopePath(String path) {
        if (path == null) {
            this.loadTelescopePaths();
        } else {
            Log.d("MediaPaths", "uri = " + path);
            this.telescopePaths.add(0, path);
            Log.d("MediaPaths", "uri = " + path);
        }
    }

    public void addTelescopeFile(File file) {
        if (file == null) {
            this.loadTelescopePaths();
        } else {
            Log.d("MediaPaths", "uri = " + file.getAbsolutePath());
            final String absolutePath = file.getAbsolutePath();
            Log.d("MediaPaths", "uri = " + absolutePath);
            this.telescopePaths.add(0, absolutePath);
        }
    }

    /**
     * Same rule as addBinocularPath, but for the thermal list.
     */
    public void addThermalPath(String path) {
        if (path == null) {
            this.loadThermalPaths();
        } else {
            Log.d("MediaPaths", "uri = " + path);
            this.thermalPaths.add(0, path);
            Log.d("MediaPaths", "uri = " + path);
        }

    }

    public void addThermalFile(File file) {
        if (file == null) {
            this.loadThermalPaths();
        } else {
            Log.d("MediaPaths", "uri = " + file.getAbsolutePath());
            final String absolutePath = file.getAbsolutePath();
            Log.d("MediaPaths", "uri = " + absolutePath);
            this.thermalPaths.add(0, absolutePath);
        }
    }

    /**
     * The flag is set before removing, so an out-of-range position throws
     * IndexOutOfBoundsException with needsRefresh already true.
     */
    public void removePath(int position, int type) {
        this.needsRefresh = true;
        //noinspection unchecked
        this.getPathList(type).remove(position);
    }

    public String getBinocularFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + binocularFolderName;
    }

    /**
     * Returns the live list, not a copy; any type other than 0 or 1, such as 2 or -1, selects the
     * telescope list.
     */
    public ArrayList getPathList(int type) {
        if (type == 0) {
            return this.binocularPaths;
        } else if (type == 1) {
            return this.thermalPaths;
        } else {
            return this.telescopePaths;
        }
    }

    /**
     * Uses the same type-to-list mapping as getPathList.
     */
    public int getPathCount(int type) {
        ArrayList paths;
        if (type == 0) {
            paths = this.binocularPaths;
        } else if (type == 1) {
            paths = this.thermalPaths;
        } else {
            paths = this.telescopePaths;
        }
        return paths.size();
    }

    public String getTelescopeFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + telescopeFolderName;
    }

    /**
     * Lists are newest first: loads sort that way and adds go to the front.
     */
    public String getLatestTelescopePath(int type) {
        // Goes through getUriAt, so the result is a file URI string. The type argument, not the
        // method name, picks the list.
        return this.getUriAt(0, type);
    }

    /**
     * Like the other latest getters, this returns the first URI of whichever list the type
     * selects.
     */
    public String getLatestBinocularPath(int type) {
        return getUriAt(0, type);
    }

    /**
     * Returns null for an empty list or a position at or past the end; a negative position still
     * reaches ArrayList.get. The empty list created first is always replaced by one of the three
     * fields.
     */
    public String getPathAt(int position, int type) {
        String imagePath;

        ArrayList<String> paths = new ArrayList<>();
        if (type == 0) {
            paths = this.binocularPaths;
        } else if (type == 1) {
            paths = this.thermalPaths;
        } else {
            paths = this.telescopePaths;
        }

        if (paths.isEmpty()) {
            return null;
        } else if (paths.size() > position) {
            imagePath = paths.get(position);
        } else {
            imagePath = null;
        }
        return imagePath;
    }

    public String getThermalFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + thermalFolderName;
    }

    public String getLatestThermalPath(int type) {
        return this.getUriAt(0, type);
    }

    public String getUriAt(int position, int type) {

        ArrayList<String> paths = new ArrayList<>();

        if (type == 0) {
            paths = this.binocularPaths;
        } else if (type == 1) {
            paths = this.thermalPaths;
        } else {
            paths = this.telescopePaths;
        }

        String imagePath;

        if (paths.isEmpty()) {
            return null;
        } else {
            // Logs the last index of the list, not the requested position.
            Log.e("TAG", "getUriForPosition: " + (paths.size()-1));
            imagePath = "file:///" + paths.get(position);
        }
        return imagePath;
    }

    /**
     * Clearing first makes a reload replace the list rather than append to it. If mkdirs fails,
     * the second exists check skips listing and the list stays empty. listFiles returns null when
     * the path is not a readable directory. Every child, subfolders included, is added, and full
     * paths sort in reverse string order, so .../b.jpg comes before .../a.jpg.
     */
    public void loadBinocularPaths() {
        binocularPaths.clear();
        File file = new File(this.getBinocularFolder());
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    binocularPaths.add(child.getAbsolutePath());
                }
            }
            Collections.sort(binocularPaths, Collections.reverseOrder());
        }
    }

    /**
     * Same steps as loadBinocularPaths for the telescope folder, with progress logging.
     */
    public void loadTelescopePaths() {
        Log.i("TAG1234", "initOldPaths:1 ");
        this.telescopePaths.clear();
        Log.i("TAG1234", "initOldPaths:1.5 ");

        File file = new File(this.getTelescopeFolder());
        Log.i("TAG1234", "initOldPaths:2 ");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    this.telescopePaths.add(child.getAbsolutePath());
                }
            }
            Collections.sort(this.telescopePaths, Collections.reverseOrder());
        }
        Log.i("TAG1234", "initOldPaths: " + telescopePaths);
    }

    /**
     * Same steps as loadBinocularPaths for the thermal folder.
     */
    public void loadThermalPaths() {
        this.thermalPaths.clear();
        File file = new File(this.getThermalFolder());
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    this.thermalPaths.add(child.getAbsolutePath());
                }
            }
            Collections.sort(this.thermalPaths, Collections.reverseOrder());
        }
    }
}
