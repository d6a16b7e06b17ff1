/*
 * Runs a live wallpaper whose engine draws a background picture scaled to cover the screen and, on
 * a timer, lays an ad picture over it that opens a link when tapped. fillListPictures scans a
 * storage directory for files named as an ID, an underscore, a kind and an extension, and groups
 * them into a background list and an ad list; a config.txt there overrides the ad and server
 * timers saved in SharedPreferences. Each drawFrame calls checkTimer, which rotates backgrounds,
 * shows or hides the ad, and sends server requests. The flags on networkCommunication pass control
 * from the server reply to DownloadFileFromUrl and back to a list refill on later frames.
 */
package ru.sytalin.pglivewallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ru.sytalin.cccp2061.PGControlNetworkCommunicationImpl;
import ru.sytalin.cccp2061.PGHttpClientImpl;
import ru.sytalin.cccp2061.PictureLWImpl;
import ru.sytalin.cccp2061.common.FileTypes;
import ru.sytalin.cccp2061.common.MD5Checksum;
import ru.sytalin.cccp2061.common.PGHttpClient;
import ru.sytalin.cccp2061.common.PGTimerControl;
import ru.sytalin.cccp2061.common.PictureLW;

public class LWService extends WallpaperService {

    public static final String SHARED_PREFS_NAME="SytaLinLWSettings";

    /**
     * Shared by the engine and DownloadFileFromUrl; its query, download and refill flags carry the
     * update cycle across frames. Every engine constructor replaces it, so all code uses the
     * instance of the newest engine.
     */
    public  PGControlNetworkCommunicationImpl networkCommunication;

    /**
     * Base address for downloads; each file name taken from the files list is appended to it.
     */
    public final String urlFiles = "http://wallpaper-files.example/pglivewallpaper/pic/";

    /**
     * Set by fillListPictures to the storage directory path with a trailing slash, only when that
     * directory exists; getAdsPicture and the downloader build file paths from it.
     */
    public String dirFiles;

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        // Every engine gets its own picture lists and timers, and its constructor resets the
        // service-wide networkCommunication.
        return new PictureLWEngine();
    }


    /**
     * Keeps the current background and ad bitmaps, rebuilding them when the surface size, the
     * active picture or the file lists change, and drives all timed behaviour from drawFrame.
     */
    class PictureLWEngine extends Engine
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * The handler is made on the engine's creating thread, so mDrawFrame runs there; it is
         * posted only while the ad is visible.
         */
        private final Handler mHandler = new Handler();
        private final Runnable mDrawFrame = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
        private boolean mVisible;


        /**
         * Index 0 of pictureLWList always holds a PictureLWImpl made with no arguments, added
         * before the directory scan; adsPictureList holds one entry per ad ID.
         */
        public List<PictureLWImpl> pictureLWList = new ArrayList<PictureLWImpl>();
        public List<AdsPictureLWImpl> adsPictureList = new ArrayList<AdsPictureLWImpl>();

        /**
         * Start as the display size and are replaced by the surface size in onSurfaceChanged; they
         * choose the orientation, the scale and the ad placement.
         */
        int width;
        int height;

        public Bitmap bgPicture;
        public Bitmap adsPicture;
        /**
         * xAds and yAds are overwritten by the ad's own placement whenever its bitmap decodes. xBg
         * centres the scaled background; yBg stays 0, so any extra height is cut at the bottom.
         */
        int xAds;
        int yAds;
        int xBg;
        int yBg;


        /**
         * Built with the construction time, which serves as the starting point for every timer
         * check.
         */
        PGTimerControl timerControl;

        /**
         * Both IDs are saved in preferences, so a new engine resumes with the same pictures.
         */
        private String activePictureID;
        private String activeAdsPictureID;

        private boolean adsVisible;
        /**
         * Allows one link opening per showing of the ad; checkTimer clears it when the ad hides.
         */
        private boolean adsClicked;

        private SharedPreferences pref;

        /**
         * Stopped in onDestroy; every server request made by this engine goes through it.
         */
        private RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

        /**
         * pref and the screen size must be set before fillListPictures, because the scan writes
         * preferences and may decode the ad bitmap using width and height.
         */
        PictureLWEngine(){
            setTouchEventsEnabled(true);

            networkCommunication = new PGControlNetworkCommunicationImpl();

            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;

            adsVisible = false;
            adsClicked = false;
            xAds = -380;
            yAds = height/2;
            xBg = 0;
            yBg = 0;

            pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            try {
                // A failure such as malformed JSON is printed, and the engine keeps whatever
                // entries were added before it.
                fillListPictures();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            Long curTime = new Date().getTime();

            activePictureID = "0";
            activeAdsPictureID = null;

            // "0" stands for the built-in background. The ad ID read here is the one
            // fillListPictures just saved whenever it found any ad.
            if ( pref!= null ) {
                activePictureID = pref.getString("activePictureID", "0");
                activeAdsPictureID = pref.getString("activeAdsPictureID", null);
            }

            timerControl = new PGTimerControlImpl(curTime);
            // bgPicture must be set before the first drawFrame, which draws it without a null
            // check; getBgPicture always falls back to the built-in drawable. Any string other
            // than "bgPicture" loads the ad, so "adspicture" works too.
            bgPicture = getPicture("bgPicture");
            adsPicture = getPicture("adspicture");
        }

        /**
         * The body is empty; preference changes still take effect because checkTimer rereads every
         * value it needs on each frame.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
        }


        /**
         * Returns milliseconds built on a 1000 ms unit, or null for any name other than the four
         * handled here.
         */
        private Long getLongPreferenceValue(String valueName){
            Long value = null;
            Long defaultVal = 1000L;

            if ( valueName.equals("bgChangeTime") ){
                //60*60*24*1000 = 1 day
                value = pref.getLong("bgChangeTime", defaultVal*24*60*60);
            }else if ( valueName.equals("adsShowTime") ){
                //60*60*24*1000 = 1 day
                value = pref.getLong("adsShowTime", defaultVal*24*60*60);
            }else if ( valueName.equals("adsHideTime") ){
                //10*1000 = 10 sec
                value = pref.getLong("adsHideTime", defaultVal*10);
            }else if ( valueName.equals("scTime") ) {
                //60*1000 = 1 min
                value = pref.getLong("scTime", defaultVal * 60);
            }
            return  value;
        }

        /**
         * A value under 1000 is taken as days, anything else as milliseconds: 3 becomes
         * 3*24*3600*1000 = 259,200,000, while 5000 stays 5000. Negative values are also under 1000
         * and get multiplied.
         */
        protected Long getValueOnMillis(Long valDays){
            Long value = valDays;

            if ( valDays < 1000 )
                value = valDays*24*3600*1000;

            return value;
        }


        /**
         * The result is never null: a missing entry, ID "0", a missing file or a failed decode all
         * give R.drawable.bg1.
         */
        private Bitmap getBgPicture(){
            PictureLWImpl pictureLW = getPictureObject(activePictureID, pictureLWList);
            Bitmap bmp = null;

            if ((pictureLW == null) || (pictureLW.getPictureID().equals("0")))
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg1);
            else
            {
                FileTypes pictureOrientation;
                // A square screen counts as portrait.
                if ( width > height ) //Album mode
                    pictureOrientation = FileTypes.LAND;
                else
                    pictureOrientation = FileTypes.PORT;

                // Null when this picture has no file for the current orientation, which leads to
                // the built-in drawable below.
                String picFileName = pictureLW.getFilePath(pictureOrientation);

                if ( picFileName != null ) {

                    boolean existFile = false;

                    // The directory is resolved again here instead of reusing dirFiles, and a file
                    // matches only on its exact name.
                    File file = getOutputMediaFile();

                    if (file != null && file.exists() && file.isDirectory()) {
                        File[] picFiles = file.listFiles();
                        for (int i = 0; i < picFiles.length; i++) {
                            String fullFName = picFiles[i].getName();

                            if (fullFName.equals(picFileName)) {
                                file = picFiles[i];
                                existFile = true;
                                break;
                            }
                        }
                    }
                    if ( existFile ){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig=Bitmap.Config.ARGB_8888;
                        bmp = BitmapFactory.decodeFile(file.getPath(), options);
                    }else {
                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg1);
                    }

                }

            }

            // No file for this orientation, or one that can't be decoded: the built-in one
            if (bmp == null)
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg1);

            return bmp;
        }

        /**
         * Returns null when no ad is active, its file is missing or it fails to decode; the last
         * ad position is then kept.
         */
        private Bitmap getAdsPicture(){
            AdsPictureLWImpl pictureLW = getPictureObject(activeAdsPictureID, adsPictureList);
            Bitmap bmp = null;

            if (pictureLW != null) {

                boolean existFile = false;


                String picFileName =pictureLW.getFilePath(FileTypes.ADS);

                File file = new File(dirFiles);

                if (file.exists() && file.isDirectory()) {
                    File[] picFiles = file.listFiles();
                    for (int i = 0; i < picFiles.length; i++) {
                        if (picFiles[i].getName().equals(picFileName)) {
                            file = picFiles[i];
                            existFile = true;
                            break;
                        }
                    }
                }
                if ( existFile ){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig=Bitmap.Config.ARGB_8888;
                    bmp = BitmapFactory.decodeFile(file.getPath(), options);
                    if (bmp != null) {
                        // The ad entry works out its position from the screen size and the bitmap
                        // size, using the xPoint and yPoint read from its desc file.
                        xAds = pictureLW.getXPlace(width, bmp.getWidth());
                        yAds = pictureLW.getYPlace(height, bmp.getHeight());
                    }
                }

            }
            return bmp;
        }

        /**
         * Only the exact string "bgPicture" selects the background, which is scaled to cover the
         * screen and centred horizontally.
         */
        private Bitmap getPicture(String strObject) {
            Bitmap bmp;

            if ( strObject.equals("bgPicture")) {
                bmp = getBgPicture();
                bmp = getResizedBitmap(bmp);


                // For a 1080-pixel-wide screen and a scaled bitmap 1920 pixels wide, widthDelta is
                // 840 and xBg becomes -420, so equal parts are cut on each side.
                int widthDelta = bmp.getWidth() - width;
                int heightDelta = bmp.getHeight() - height;

                // Center the scaled background horizontally
                if (widthDelta != 0)
                    xBg = widthDelta * -1 / 2;
                else
                    xBg = 0;

            }else{
                bmp = getAdsPicture();
            }

            return bmp;
        }

        /**
         * Scales by the larger of the two screen-to-bitmap ratios so the bitmap covers both
         * dimensions. For a 1080x1920 screen and a 1000x1000 bitmap, the ratios are 1.08 and 1.92,
         * so both become 1.92 and the result is 1920x1920.
         */
        public Bitmap getResizedBitmap(Bitmap bm) {
            int bmpWidth = bm.getWidth();
            int bmpHeight = bm.getHeight();

            float scaleWidth = ((float) width) / bmpWidth;
            float scaleHeight = ((float) height) / bmpHeight;


            if ( scaleWidth > scaleHeight )
                scaleHeight = scaleWidth;
            else
                scaleWidth = scaleHeight;


            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();

            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    bm, 0, 0, bmpWidth, bmpHeight, matrix, false);

            return resizedBitmap;
        }

        /**
         * Joins lines without separators, which is harmless for JSON. On an IOException it returns
         * what was read so far, possibly empty, which then fails JSON parsing in the caller.
         */
        public String readFileAsString(File filePath) {

            StringBuilder fileData = new StringBuilder();

            try {
                BufferedReader in = new BufferedReader(new FileReader(filePath));
                String line;
                while ((line = in.readLine()) != null)
                       fileData.append(line);
                in.close();
            } catch (IOException ignored) {
            }

            return fileData.toString();
        }


        /**
         * Parses each file name at its first dot and first two underscores: "12_land.jpg" gives a
         * landscape background with ID 12, "5_ads.png" an ad image and "5_desc.txt" that ad's JSON
         * description. Any other kind, such as "port", counts as portrait. Files without a dot are
         * skipped, and names without an underscore are ignored unless the name is config.txt.
         */
        private void fillListPictures() throws Exception {
            // Clearing first makes a refill replace the lists instead of adding duplicates.
            pictureLWList.clear();
            adsPictureList.clear();
            pictureLWList.add(new PictureLWImpl());

            File file = getOutputMediaFile();
            if (file != null && file.exists() && file.isDirectory()) {

                dirFiles = file.getPath()+"/";

                File[] picFiles = file.listFiles();
                for (int i = 0; i < picFiles.length; i++) {
                    String fullFName = picFiles[i].getName();
                    String pathFName = dirFiles+fullFName;
                    String fname = null;
                    String fend;

                    int dotPosition = fullFName.indexOf(".");
                    if (dotPosition < 0) continue;
                    fname = fullFName.substring(0, dotPosition);
                    fend = fullFName.substring(dotPosition + 1);

                    String[] fnameid = fname.split("_");
                    int numParam = 0;
                    String picID = "";
                    String orient = "";

                    // The checksum is taken for every file that has a dot, config.txt included,
                    // and is stored with the entry for later server requests.
                    String md5Hash = MD5Checksum.getMD5Checksum(pathFName);


                    // Parts after the second are ignored, so "12_land_x.jpg" still gives ID 12 and
                    // kind land.
                    for (String paramValue : fnameid ) {
                        numParam++;
                        if ( numParam == 1)
                            picID = paramValue;
                        else if ( numParam == 2)
                            orient = paramValue;
                    }

                    if ((picID.length() > 0) && (orient.length() > 0)){

                        if ( (orient.equals("ads")) || ( orient.equals("desc")) ) {

                            FileTypes fileType;

                            if ( fend.equals("txt"))
                                fileType = FileTypes.DESC;
                            else
                                fileType = FileTypes.ADS;

                            // The image and the description of one ad share one entry, whichever
                            // of them is listed first.
                            AdsPictureLWImpl pictureLW = getPictureObject(picID, adsPictureList);

                            if (pictureLW == null) {
                                pictureLW = new AdsPictureLWImpl(picID, fullFName, md5Hash, fileType);
                                adsPictureList.add(pictureLW);
                            }
                            else{
                                pictureLW.setFilePath(fullFName, md5Hash, fileType);
                            }

                            if ( fileType == FileTypes.DESC) {
                                String jsonData = readFileAsString(picFiles[i]);
                                JSONObject jsonObject = new JSONObject(jsonData);

                                if (jsonObject.has("link"))
                                    pictureLW.setLinkAds(jsonObject.getString("link"));
                                if (jsonObject.has("xPoint"))
                                    pictureLW.setXPlace(jsonObject.getString("xPoint"));
                                if (jsonObject.has("yPoint"))
                                    pictureLW.setYPlace(jsonObject.getString("yPoint"));
                            }
                        }
                        else {

                            FileTypes curOrient;

                            if (orient.equals("land"))
                                curOrient = FileTypes.LAND;
                            else
                                curOrient = FileTypes.PORT;

                            PictureLWImpl pictureLW = getPictureObject(picID, pictureLWList);

                            if (pictureLW == null)
                                pictureLWList.add(new PictureLWImpl(picID, fullFName, md5Hash, curOrient));
                            else
                                pictureLW.setFilePath(fullFName, md5Hash, curOrient);
                        }
                    }else{

                        if ( fullFName.equals("config.txt"))
                        {
                            // Values missing from config.txt keep the current preference values,
                            // so writing all three back leaves those unchanged.
                            Long timeToBGChange = getLongPreferenceValue("bgChangeTime");
                            Long timeToAdsShow = getLongPreferenceValue("adsShowTime");
                            Long timeToAdsHide = getLongPreferenceValue("adsHideTime");
                            Long timeToServerConnect = getLongPreferenceValue("scTime");
                            Long curTime = new Date().getTime();

                            String jsonData = readFileAsString(picFiles[i]);
                            JSONObject jsonObject = new JSONObject(jsonData);

                            // A config value of 2 becomes 2 days in milliseconds through
                            // getValueOnMillis.
                            if (jsonObject.has("adsshow")) {
                                timeToAdsShow = jsonObject.getLong("adsshow");
                                timeToAdsShow = getValueOnMillis(timeToAdsShow);
                            }
                            if (jsonObject.has("adshide")) {
                                timeToAdsHide = jsonObject.getLong("adshide");
                                timeToAdsHide = getValueOnMillis(timeToAdsHide);
                            }
                            if (jsonObject.has("updatetime")) {
                                timeToServerConnect = jsonObject.getLong("updatetime");
                                timeToServerConnect = getValueOnMillis(timeToServerConnect);
                            }

                            SharedPreferences.Editor prefsEditor = pref.edit();
                            prefsEditor.putLong("adsShowTime", timeToAdsShow);
                            prefsEditor.putLong("adsHideTime", timeToAdsHide);
                            prefsEditor.putLong("scTime", timeToServerConnect);
                            prefsEditor.apply();

                        }

                    }
                }

            }

            // The first ad in listing order becomes active on every scan and replaces the saved
            // ID; its bitmap is decoded now because dirFiles has just been set.
            if ( adsPictureList.size() > 0 ) {

                activeAdsPictureID = adsPictureList.get(0).getPictureID();

                SharedPreferences.Editor prefsEditor = pref.edit();
                prefsEditor.putString("activeAdsPictureID", activeAdsPictureID);
                prefsEditor.apply();

                adsPicture = getPicture("adsPicture");

            }

        }


        /**
         * Linear search that returns the first entry with a matching ID, or null when there is
         * none; it serves both lists.
         */
        private <T extends PictureLW>  T getPictureObject (String pID, List<T> list){

            T picObj = null;

            for (T curObj : list) {
                if (curObj.getPictureID().equals(pID)){
                    picObj = curObj;
                    break;
                }
            }

            return picObj;
        }

        /** Returns the directory holding the downloaded picture files, or null if it can't be made */
        protected File getOutputMediaFile(){
            // Uses an app-named folder on external storage when it is mounted and falls back to
            // internal files otherwise; it returns null only when the external folder cannot be
            // created.
            File mediaStorageDir;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                        +"/Android/data/"+getApplicationContext().getPackageName()
                        +"/Files");
                if (! mediaStorageDir.exists()){
                    if (! mediaStorageDir.mkdirs()){
                        mediaStorageDir = null;
                    }
                }
            }
            else
                mediaStorageDir = getApplicationContext().getFilesDir();

            return mediaStorageDir;

        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset){
            // The offsets are ignored; a scroll only triggers a redraw, which also runs the timer
            // checks.
            drawFrame();
        }

        /**
         * checkTimer runs before the canvas is locked, so a picture change made there shows in
         * this same frame.
         */
        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            checkTimer();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    c.drawColor(Color.BLACK);
                    c.drawBitmap(bgPicture, xBg, yBg, null);
                    if ( (adsVisible) && (adsPicture != null))
                        c.drawBitmap(adsPicture, xAds, yAds, null);
                }
            } finally {
                // Unlocking in finally posts the frame even when a draw call throws.
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }

            // While the ad is visible, frames repeat every 100 ms so the hide timer is checked
            // promptly; once it is hidden, frames come only from visibility and scroll events.
            mHandler.removeCallbacks(mDrawFrame);
            if (adsVisible)
                mHandler.postDelayed(mDrawFrame, 100);
        }

        /**
         * Rereads the four durations on each call so changes from config.txt apply at once. After
         * the network step, at most one timer action runs per call, in this priority: background
         * change, showing the ad, hiding it, then contacting the server.
         */
        private void checkTimer(){
            Long curTime = new Date().getTime();

            Long timeToBGChange = getLongPreferenceValue("bgChangeTime");
            Long timeToAdsShow = getLongPreferenceValue("adsShowTime");
            Long timeToAdsHide = getLongPreferenceValue("adsHideTime");
            Long timeToServerConnect = getLongPreferenceValue("scTime");

            if ( networkCommunication.getResultProcess()){
                if ( networkCommunication.getStatusQueryReceived() ){
                    networkCommunication.setStatusQueryReceived(false);
                    networkCommunication.setStatusDownloadFiles(true);
                    new DownloadFileFromUrl().execute(networkCommunication.getFilesList());
                } if ( networkCommunication.getStatusRefillLists() ){
                    try {
                        // The refill flag is cleared only after a successful scan, so a failed
                        // refill is tried again on the next frame.
                        fillListPictures();
                        networkCommunication.setStatusRefillLists(false);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Advances to the next background in list order and wraps around. With three entries
            // and the active one at index 2, index 0 comes next; an active ID that is not found
            // gives index 0, so index 1 is chosen.
            if ( (timerControl.getBGChangeStatus(curTime, timeToBGChange)) && (pictureLWList.size() > 1) && (!pref.getBoolean("only_one_bg", false)) ) {
                int curIndex = 0;
                for (int i = 0; i < pictureLWList.size(); i++) {
                    if (pictureLWList.get(i).getPictureID().equals(activePictureID)){
                        curIndex = i;
                        break;
                    }
                }
                if (curIndex < pictureLWList.size() - 1)
                    curIndex++;
                else
                    curIndex = 0;

                activePictureID = pictureLWList.get(curIndex).getPictureID();

                SharedPreferences.Editor prefsEditor = pref.edit();
                prefsEditor.putString("activePictureID", activePictureID);
                prefsEditor.apply();


                bgPicture = getPicture("bgPicture");
                timerControl.setBGChangeTimer(curTime);
            }else if ( (!adsVisible) && (timerControl.getAdsShowStatus(curTime, timeToAdsShow)) ) {
                if ( !pref.getBoolean("hide_ads", false) )
                    adsVisible = true;
                timerControl.setAdsHideTimer(curTime);
            } else if ( (adsVisible) && (timerControl.getAdsHideStatus(curTime, timeToAdsHide)) ) {
                // Clearing adsClicked lets the next showing be tapped, and the show timer restarts
                // from this moment.
                adsVisible = false;
                adsClicked = false;
                timerControl.setAdsShowTimer(curTime);
            } else if ( timerControl.getServerConnectStatus(curTime, timeToServerConnect) ) {
                // No new request starts while a download or a refill is pending, but the timer
                // restarts either way.
                if ( ! networkCommunication.getStatusDownloadFiles() && !networkCommunication.getStatusRefillLists())
                    requestServer();
                timerControl.setServerConnectTimer(curTime);
            }



            // With only_one_bg set, the picture named by bg_id replaces the active one; an ID
            // missing from the list selects index 0.
            if ( (pref.getBoolean("only_one_bg", false)) && ( !activePictureID.equals(pref.getString("bg_id",""))) ) {
                String newPictureID = pref.getString("bg_id","");
                if ((newPictureID == null) || (!newPictureID.equals(""))) {
                    int curIndex = 0;
                    for (int i = 0; i < pictureLWList.size(); i++) {
                        if (pictureLWList.get(i).getPictureID().equals(newPictureID)) {
                            curIndex = i;
                            break;
                        }
                    }
                    activePictureID = pictureLWList.get(curIndex).getPictureID();

                    SharedPreferences.Editor prefsEditor = pref.edit();
                    prefsEditor.putString("activePictureID", activePictureID);
                    prefsEditor.apply();


                    bgPicture = getPicture("bgPicture");
                }
            }

        }

        /**
         * Hands the current lists to networkCommunication to build the request, then posts its
         * files list through the shared queue; checkTimer reads the reply through the flags on
         * later frames.
         */
        private void requestServer(){
            if (! networkCommunication.getStatusDownloadFiles()) {
                networkCommunication.setServerRequest(pictureLWList, adsPictureList);
                PGHttpClient pgHttpClient = new PGHttpClientImpl(queue, networkCommunication);
                pgHttpClient.postData(networkCommunication.getFilesList());
            }

        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            if ( (adsVisible) && (!adsClicked) && (adsPicture != null) ) {
                int xTap = (int) event.getX();
                int yTap = (int) event.getY();
                // The bounds are strict, so edge pixels do not count: for an ad at (100, 500) of
                // size 200x80, a tap at (150, 540) hits and one at (100, 540) misses.
                if ((xAds < xTap) && (yAds < yTap) && (xTap < xAds + adsPicture.getWidth()) && (yTap < yAds + adsPicture.getHeight())) {
                    // Set before the link lookup, so a tap on an ad without a link still uses up
                    // this showing.
                    adsClicked = true;
                    String link = null;
                    for (int i = 0; i < adsPictureList.size(); i++) {
                        if (adsPictureList.get(i).getPictureID().equals(activeAdsPictureID)) {
                            link = adsPictureList.get(i).getLinkAds();
                            break;
                        }
                    }
                    if (link != null) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a service context.
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(browserIntent);
                    }
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the request queue, so this engine makes no further requests.
            queue.stop();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            // A wallpaper that becomes visible is drawn at once; a hidden one drops the pending
            // redraw loop.
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawFrame);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mVisible = false;
            // Prevents a queued frame from locking a surface that no longer exists.
            mHandler.removeCallbacks(mDrawFrame);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int widthNew, int heightNew) {
            width = widthNew;
            height = heightNew;

            // yAds goes back to the middle in case the ad fails to load; a decoded ad overwrites
            // it below.
            yAds = height/2;

            // Both bitmaps are rebuilt so the background is rescaled and recentred for the new
            // size.
            bgPicture = getPicture("bgPicture");
            adsPicture = getPicture("adsPicture");


        }
    }

    /**
     * The map keys are file names relative to both urlFiles and dirFiles; the values are not read
     * here. Each file is handled on its own, so one failure does not stop the rest.
     */
    class DownloadFileFromUrl extends AsyncTask<HashMap<String, String>, Void, String> {

        @Override
        protected String doInBackground(HashMap<String, String>... arrHMfilesList) {
            Integer count = null;
            HashMap<String, String> filesList =  arrHMfilesList[0];

            for (Map.Entry<String, String> entry : filesList.entrySet()) {

                // download the file
                try
                {
                    // Entries whose name resolves outside the files directory, such as "../x.png",
                    // are skipped before any connection opens.
                    File file = new File(dirFiles+entry.getKey());
                    if (!isInsideFilesDir(file))
                        continue;
                    URL url = new URL(urlFiles+entry.getKey());
                    HttpURLConnection uc = (HttpURLConnection)url.openConnection();
                    uc.connect();
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    // An existing file with the same name is overwritten, so a new download
                    // replaces the old version.
                    FileOutputStream output = new FileOutputStream(file);
                    byte data[] = new byte[1024];
                    int bufferLength;

                    // read returns -1 at end of stream, which ends the loop.
                    while ((bufferLength = input.read(data)) > 0) {

                        output.write(data, 0, bufferLength);
                        count = bufferLength;
                    }
                    output.close();
                    input.close();
                    uc.disconnect();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // Returns the size of the last chunk read as text, or "null" when nothing was read;
            // onPostExecute does not use it.
            return String.valueOf(count);
        }

        /**
         * Adding the separator stops a sibling folder with the same prefix, such as Files2 next to
         * Files, from passing the check. With dirFiles null, the base is the canonical form of the
         * current working directory.
         */
        private boolean isInsideFilesDir(File file) throws IOException {
            String basePath = new File(dirFiles == null ? "" : dirFiles).getCanonicalPath();
            if (!basePath.endsWith(File.separator))
                basePath = basePath + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        }

        /**
         * Marks the download as finished and asks for the picture lists to be refilled
         * **/
        @Override
        protected void onPostExecute(String bytes) {
            super.onPostExecute(bytes);

            // Runs on the main thread after every file is tried, failed ones included; the next
            // checkTimer sees the refill flag and rescans the directory.
            networkCommunication.setStatusDownloadFiles(false);
            networkCommunication.setStatusRefillLists(true);
        }
    }
}
