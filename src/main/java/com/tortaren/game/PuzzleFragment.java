/*
 * Displays an image puzzle: the picture is cut into a grid of cells, each wrapped in a CellHolder,
 * laid out in a RelativeLayout, and swapped by drag and drop. onCreateView prepares sound,
 * arguments and options and registers a layout-change listener. restoreOrCreatePuzzle then either
 * restores the XML save or builds fresh settings, and hands both to buildPuzzle. Once built, the
 * list index of each holder is its on-screen grid slot; every drop swaps two holders and calls
 * setArrayIndex so each element agrees with its slot. onPause and onResume stop and resume active
 * cells, adjusting their restart delays before saving.
 */
package com.tortaren.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tortaren.GridSettings;
import com.tortaren.R;
import com.tortaren.Utils;
import com.tortaren.game.elements.CellRotatable;
import com.tortaren.game.elements.EmptyCell;
import com.tortaren.game.elements.ImageCell;
import com.tortaren.game.elements.PuzzleElement;
import com.tortaren.game.listeners.ElementTouchListener;
import com.tortaren.game.listeners.PuzzleEventListener;
import com.tortaren.LayoutModes.LayoutMode;
import com.tortaren.model.AppSettings;
import com.tortaren.model.CellHolder;
import com.tortaren.storage.GridXmlReader;
import com.tortaren.storage.GridXmlWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

public class PuzzleFragment extends androidx.fragment.app.Fragment implements ElementTouchListener, PuzzleEventListener {

    /**
     * Grid geometry shared by buildPuzzle, the drop handling and indexToPoint; it must be set
     * before any touch arrives.
     */
    GridSettings settings;
    /**
     * Row-major list where index row * columns + column is the slot the holder's element occupies.
     */
    ArrayList<CellHolder> elements;
    /**
     * Used for a new game; a restored game replaces it with the saved column count.
     */
    int gridSize = 2;
    /**
     * When true, savePuzzle writes nothing.
     */
    boolean skipSave = false;
    /**
     * Read from the SHOW_IMAGE argument; in preview mode elements are not started and drops and
     * saves are ignored.
     */
    boolean showImage = false;
    String imagePath = "";
    AppSettings options;

    SoundPool soundPool;
    int soundId;

    static void vibrateAlarm(final Context context) {
        // Standard Vibrator pattern: no initial wait, vibrate 100 ms, then pause 1000 ms; -1 plays
        // it once.
        final long pattern[] = {0, 100, 1000};
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(pattern, -1);
    }

    static void vibrateShort(final Context context) {
        // Waits 50 ms and then vibrates 50 ms, once.
        final long pattern[] = {50, 50};
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(pattern, -1);
    }

    /**
     * Derives cell size and grid shape. Square mode makes a gridSize by gridSize grid from the
     * smaller side: for an 800x600 area and gridSize 4, cells are min(200,150)=150. The other mode
     * fixes the column count, so the same area gives 200-pixel cells with 600/200=3 rows.
     */
    static GridSettings createSettings(int gridSize, int containerWidth, int containerHeight, int imageWidth, int imageHeight, LayoutMode layoutMode) {
        GridSettings grid = new GridSettings();
        grid.areaWidth = Math.min(containerWidth,imageWidth);
        grid.areaHeight = Math.min(containerHeight,imageHeight);
        if(layoutMode == LayoutMode.SQUARE) {
            int cellSize = Math.min(grid.areaWidth/gridSize,grid.areaHeight/gridSize);
            grid.cellWidth = cellSize;
            grid.cellHeight = cellSize;
            grid.columns =gridSize;
            grid.rows =gridSize;
        }else{
            int cellWidth = grid.areaWidth/gridSize;
            // A cell is never taller than the area, since cells stay square.
            if(cellWidth>grid.areaHeight){
                cellWidth = grid.areaHeight;
            }
            grid.cellWidth = cellWidth;
            grid.cellHeight = cellWidth;
            grid.columns =gridSize;
            grid.rows =grid.areaHeight/grid.cellHeight;
        }
        grid.fittedWidth = imageWidth;
        grid.fittedHeight = imageHeight;
        return grid;
    }

    /**
     * Creates a new instance; showImage selects the mode that only shows the image.
     */
    public static PuzzleFragment newInstance(boolean showImage) {
        PuzzleFragment f = new PuzzleFragment();

        Bundle args = new Bundle();
        args.putBoolean("SHOW_IMAGE", showImage);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(elements==null)
            return;

        if(showImage)   // do not save "show original image" mode
            return;

        long nowTime = System.currentTimeMillis();

        // Only cells with status 0 were paused in onPause, so only they are resumed here.
        for(CellHolder holder : elements){
            if (holder.cell.getStatus() == 0) {
                holder.cell.resume();
                long stopTime = holder.cell.getStopTime();
                long restartBlock = holder.cell.getRestartBlockAfter();
                long spent = nowTime - stopTime;
                // Time spent paused counts against the remaining delay: 30000 ms left with 10000
                // ms paused leaves 20000, clamped at 0.
                restartBlock = restartBlock - spent;
                if (restartBlock < 0) {
                    restartBlock = 0;
                }
                holder.cell.setRestartBlockAfter(restartBlock);
            }
        }
        // The adjusted timers are saved at once.
        savePuzzle();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(elements==null)
            return;

        // pause active elements and remember when they were stopped
        for(CellHolder holder : elements) {
            // Records the pause moment so onResume can subtract the elapsed time.
            if (holder.cell.getStatus() == 0) {
                long nowTime = System.currentTimeMillis();
                holder.cell.setStopTime(nowTime);
                holder.cell.pause();
            }
        }
    }

    /**
     * Returns 1 when every pixel on the ring one pixel inside the edge equals the pixel at
     * (10,10), otherwise 0; the result goes to setHasSameBorders on rotatable and empty cells.
     */
    int hasSameBorders(Bitmap b){
        final int w = b.getWidth() - 2;
        final int h = b.getHeight() - 2;
        int firstPixel = b.getPixel(10,10);
        for(int i=1;i<w;i++){
            if(b.getPixel(i,1)!=firstPixel)
                return 0;
        }
        for(int i=1;i<h;i++){
            if(b.getPixel(w,i)!=firstPixel)
                return 0;
        }
        for(int i=1;i<w;i++){
            if(b.getPixel(i,h)!=firstPixel)
                return 0;
        }
        for(int i=1;i<h;i++){
            if(b.getPixel(1,i)!=firstPixel)
                return 0;
        }
        return 1;
    }

    /**
     * Returns 1 for a usable save, otherwise a negative code: -1 no save, -2 image file gone (the
     * "Default" image is not checked), -3 no cell list, -4 empty cell list.
     */
    int validateSaved(com.tortaren.model.SavedState save) {
        if(save == null)
            return -1;  //nothing saved
        if(!save.grid.imagePath.equalsIgnoreCase("Default")) {
            File f = new File(save.grid.imagePath);
            if (!f.exists())    //the saved image no longer exists
                return -2;
        }
        if(save.cells == null)
            return -3;
        if(save.cells.size() == 0)
            return -4;
        return 1;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView builds a new pool for each view, so the old one is released with its view.
        soundPool.release();
    }

    /**
     * Each new view also builds a new SoundPool, which onDestroyView releases.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stop_puzzle, container, false);

        final RelativeLayout glImages = v.findViewById(R.id.glImages);

        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // SoundPool.Builder needs API 21; older devices use the constructor with two streams on
        // the music stream.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            soundPool = new SoundPool.Builder().setMaxStreams(2).build();
        else
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
        soundId = soundPool.load(getContext(), R.raw.tak, 1);

        showImage = getArguments().getBoolean("SHOW_IMAGE");

        this.options = Utils.loadSettings(getActivity());

        final Context context = getActivity().getApplicationContext();

        RelativeLayout fragment = v.findViewById(R.id.fragment);
        if(fragment != null){
            // Grid sizes depend on measured view dimensions, so the puzzle is set up from this
            // layout callback, not here.
            fragment.addOnLayoutChangeListener(new LayoutChangeListener(this,context,glImages));
        }

        return v;
    }

    /**
     * Picks a random cell for the second image of a two-image cell. When it hits the avoided cell,
     * it is moved one row and one column back, or forward at the top and left edges.
     */
    Cell randomCellAvoiding(GridSettings settings, int avoidRow, int avoidColumn){
        Cell r = new Cell(0,0);
        Random rand = new Random();
        int row = rand.nextInt(settings.rows);
        int column = rand.nextInt(settings.columns);
        r.row = row;
        r.column = column;
        if(r.row == avoidRow && r.column == avoidColumn){
            if (r.row > 0)
                r.row--;
            else {
                if (avoidRow < (settings.rows - 1))
                    r.row++;
            }
            if (r.column > 0)
                r.column--;
            else {
                if (avoidRow < (settings.columns - 1))
                    r.column++;
            }
        }
        return r;
    }

    /**
     * Returns width in row and height in column. If the image is at least as large as the view on
     * both sides, it is scaled to cover the view: a 2000x1000 image in a 1000x800 view gives scale
     * max(0.5, 0.8) = 0.8, so 1600x800. Otherwise each side uses the image size if the image is
     * smaller there, or the view size if not.
     */
    public Cell fitSize(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
        Cell r = new Cell(0,0);
        if (imageWidth >= viewWidth && imageHeight >= viewHeight) {
            float scale = Math.max((float)viewWidth / imageWidth, (float)viewHeight / imageHeight);
            r.row = (int) (imageWidth * scale);
            r.column = (int) (imageHeight * scale);
        }else if(imageWidth < viewWidth && imageHeight >= viewHeight){
            r.row = imageWidth;
            r.column = viewHeight;
        }else if(imageWidth >= viewWidth && imageHeight < viewHeight){
            r.row = viewWidth;
            r.column =imageHeight;
        }else if(imageWidth < viewWidth && imageHeight < viewHeight){
            r.row = imageWidth;
            r.column =imageHeight;
        }
        return r;
    }

    /**
     * Decodes only the bounds, so no pixels are loaded; outWidth and outHeight hold the original
     * image size.
     */
    public GridSettings loadSettings(Context context, int gridSize, View view, String imagePath, LayoutMode layoutMode) {
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bmpOptions.inJustDecodeBounds = true;
        Utils.decodeBitmap(context, imagePath, bmpOptions);

        // Starts a new empty list; buildPuzzle refills it.
        elements = new ArrayList<>();
        int containerWidth = view.getWidth();
        int containerHeight = view.getHeight();
        Cell imageFittedSize = fitSize(containerWidth,containerHeight,bmpOptions.outWidth,bmpOptions.outHeight);
        GridSettings newSettings = createSettings(gridSize,containerWidth,containerHeight,imageFittedSize.row,imageFittedSize.column,layoutMode);
        newSettings.imagePath = imagePath;
        // Original dimensions are stored so buildPuzzle can rescale the bitmap to the fitted size.
        newSettings.imageWidth = bmpOptions.outWidth;
        newSettings.imageHeight = bmpOptions.outHeight;

        newSettings.layoutMode = layoutMode;

        return newSettings;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    /**
     * Needs save.grid filled in. save.cells must be null or hold one entry per grid cell, unless
     * shuffle is true, in which case the saved cells are ignored.
     */
    public void buildPuzzle(Context ctx, RelativeLayout glImages, com.tortaren.model.SavedState save, boolean shuffle) {
        try {
            // cut the image into cells, restoring the saved state of each cell unless shuffling
            imagePath = save.grid.imagePath;
            settings = save.grid;
            elements = new ArrayList<>();

            long globalRestartBlockAfter = Utils.halfMinutesToMillis(save.grid.restartDelay);
            long restartBlock = globalRestartBlockAfter;

            final Bitmap bmp = Utils.loadScaledBitmap(ctx, save.grid.imagePath, save.grid.imageWidth, save.grid.imageHeight, save.grid.fittedWidth, save.grid.fittedHeight);

            // Centres the grid in the scaled bitmap: an 800x600 bitmap with four 150-pixel columns
            // and four rows gives hoffset (800-600)/2=100 and voffset 0.
            int hoffset = settings.cellWidth * settings.columns;
            int voffset = settings.cellHeight * settings.rows;

            hoffset = (bmp.getWidth() - hoffset) / 2;
            voffset = (bmp.getHeight() - voffset) / 2;

            Bitmap[][] mappedBitmaps = new Bitmap[settings.rows][settings.columns];

            for (int i = 0; i < settings.rows; i++) {
                for (int j = 0; j < settings.columns; j++) {
                    mappedBitmaps[i][j] = Bitmap.createBitmap(bmp,hoffset + j * settings.cellWidth, voffset + i * settings.cellHeight, settings.cellWidth,settings.cellHeight);
                }
            }

            // arrayIndex is the on-screen slot; imageArrayIndex is the slot whose picture the
            // element shows, which is the same slot in a fresh game and the saved initial index in
            // a restored one.
            for (int i = 0; i < settings.rows ; i++) {
                for (int j = 0; j < settings.columns; j++) {
                    Cell cell = new Cell(i,j);

                    CellHolder holder = new CellHolder();
                    int typeInt = save.grid.elementType;
                    float angle = 0f;
                    int arrayIndex = i * settings.columns + j;
                    int imageArrayIndex = arrayIndex;
                    int arrayIndexSaved = settings.columns * i + j;
                    if(save.cells == null || shuffle) {
                    }else{
                        typeInt = save.cells.get(arrayIndexSaved).getElementType();
                        restartBlock = save.cells.get(arrayIndexSaved).getRestartBlockAfter();
                        imageArrayIndex = save.cells.get(arrayIndexSaved).getInitialArrayIndex();
                        if(typeInt==0)
                            angle = save.cells.get(arrayIndexSaved).getAngle();
                    }

                    // In preview mode each slot keeps its own picture.
                    if(!showImage)
                        cell = indexToCell(settings.columns,imageArrayIndex);

                    PuzzleElement element;
                    Bitmap[] mappedBitmap = null;
                    // Type 0 builds a rotatable cell, type 1 a cell with two pictures, and any
                    // other value an empty cell.
                    if(typeInt==0) {
                        mappedBitmap = new Bitmap[1];
                        mappedBitmap[0] = mappedBitmaps[cell.row][cell.column];
                        CellRotatable rc = new CellRotatable(ctx, options, 1, angle, 0, 0L, restartBlock, globalRestartBlockAfter,showImage);
                        rc.setHasSameBorders(hasSameBorders(mappedBitmaps[cell.row][cell.column]));
                        element = rc;
                    }else if(typeInt==1){
                        Cell secondImageCell = new Cell(0,0);
                        int secondImageIndex = 0;
                        // A fresh game picks a random second picture; a restored one reuses the
                        // saved index so the pair stays the same.
                        if(save.cells == null || shuffle) {
                            secondImageCell = randomCellAvoiding(settings, cell.row, cell.column);
                            secondImageIndex = secondImageCell.row * settings.columns + secondImageCell.column;
                        }else{
                            secondImageIndex = save.cells.get(arrayIndexSaved).getSecondImageInitialArrayIndex();
                            secondImageCell = indexToCell(settings.columns,secondImageIndex);
                        }
                        mappedBitmap = new Bitmap[2];
                        mappedBitmap[0] = mappedBitmaps[cell.row][cell.column];
                        mappedBitmap[1] = mappedBitmaps[secondImageCell.row][secondImageCell.column];
                        ImageCell ic = new ImageCell(ctx, options, 1, 0, 0L, 0, restartBlock, globalRestartBlockAfter,showImage);
                        ic.setSecondImageInitialArrayIndex(secondImageIndex);
                        element = ic;
                    }else{
                        mappedBitmap = new Bitmap[1];
                        mappedBitmap[0] = mappedBitmaps[cell.row][cell.column];
                        EmptyCell ec = new EmptyCell(ctx, options, 1, 0,showImage);
                        ec.setHasSameBorders(hasSameBorders(mappedBitmaps[cell.row][cell.column]));
                        element = ec;
                    }
                    if(save.cells != null && !shuffle){
                        if(element.getElementType()==0)
                            element.setAngle(save.cells.get(arrayIndexSaved).getAngle());
                        else if(element.getElementType()==1)
                            element.setLastImageIndex(save.cells.get(arrayIndexSaved).getLastImageIndex());
                        element.setStatus(save.cells.get(arrayIndexSaved).getStatus());
                        // Stop time is set to now, so onResume does not count time before this
                        // load against the delay.
                        element.setStopTime(System.currentTimeMillis());
                    }
                    holder.cell = element;

                    element.setImages(mappedBitmap);
                    element.setArrayIndex(arrayIndex);
                    element.setInitialArrayIndex(imageArrayIndex);


                    if(showImage){
                        element.showPreview();
                    }else {
                        element.setPuzzleEventListener(this);
                        element.start();
                    }
                    elements.add(holder);
                }
            }
            // The full bitmap can be recycled because every cell slice was copied out with
            // createBitmap.
            bmp.recycle();

            // Old views are released before removal, so a rebuild does not keep earlier bitmaps.
            for( int i =0;i<glImages.getChildCount();i++) {
                ((PuzzleElement) glImages.getChildAt(i)).release();
                Utils.recycleView(glImages.getChildAt(i));
            }
            glImages.removeAllViews();


            int elementsSize = elements.size();
            // elementsSize random pair swaps; each moved element gets its new slot index, keeping
            // the list order and array indices in step.
            if(shuffle) {
                Random randomNum = new Random();
                for (int i = 0; i < elementsSize; i++) {
                    int randomIndex1 = randomNum.nextInt(elementsSize);
                    int randomIndex2 = randomNum.nextInt(elementsSize);
                    Collections.swap(elements, randomIndex1, randomIndex2);
                    elements.get(randomIndex1).cell.setArrayIndex(randomIndex1);
                    elements.get(randomIndex2).cell.setArrayIndex(randomIndex2);
                }
            }
            for(int k=0; k < elementsSize; k++) {
                CellHolder holder = elements.get(k);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(settings.cellWidth, settings.cellHeight);
                // Slot k goes at column k % columns and row k / columns: with 4 columns, k=5 sits
                // one cell right and one cell down.
                params.setMargins(settings.cellWidth * (k % settings.columns), settings.cellHeight * (k / settings.columns), 0, 0);
                holder.cell.getView().setLayoutParams(params);
                holder.cell.setElementTouchListener(this);

                glImages.addView(holder.cell.getView());
            }
        } catch (IllegalArgumentException ex) {
            ex.getMessage();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Does nothing while the screen is off.
     */
    public void restoreOrCreatePuzzle(View view, Context context, RelativeLayout glImages){
        boolean shuffle;
        if(!Utils.isScreenOn(this.getActivity()))
            return;
        com.tortaren.model.SavedState save  = GridXmlReader.load(this.getActivity(), "xmlfile.xml",this.options);
        int savedElementType = 0;
        String savedImagePath = "Default";
        // The saved element type and restart delay are kept even when the rest of the save is
        // discarded.
        long savedGlobalRestartBlockAfter = 0;
        if(save !=null){
            savedElementType = save.grid.elementType;
            savedImagePath = save.grid.imagePath;
            savedGlobalRestartBlockAfter = save.grid.restartDelay;
        }
        int validationResult = validateSaved(save);
        // do not restore a saved game whose image or cells are missing
        if(save==null || validationResult < 0){
            // load default
            save = new com.tortaren.model.SavedState();
            // A missing image falls back to "Default"; for other failures savedImagePath still
            // holds the saved path.
            if(validationResult==-2){
                savedImagePath = "Default";
            }
            save.grid = loadSettings(context, gridSize, view,savedImagePath,LayoutMode.SQUARE);
            save.grid.orientation = Utils.getScreenOrientation(this.getActivity());
            shuffle = true;
        }else {
            // restore
            shuffle = false;
            gridSize = save.grid.columns;
            String imagePath = save.grid.imagePath;
            LayoutMode layoutMode = save.grid.layoutMode;
            int orientation = Utils.getScreenOrientation(this.getActivity());
            // Cell sizes depend on orientation, so a save from the other orientation keeps only
            // its image, column count and layout mode, and is reshuffled.
            if(save.grid.orientation != orientation){ //previous orientation is different from current
                save = new com.tortaren.model.SavedState();
                shuffle = true;
            }
            save.grid = loadSettings(context, gridSize, view, imagePath,layoutMode);
            save.grid.orientation = orientation;
            save.grid.restartDelay = savedGlobalRestartBlockAfter;
        }
        save.grid.elementType = savedElementType;
        save.grid.restartDelay = savedGlobalRestartBlockAfter;
        // A restore whose new grid shape differs from the saved cell count is also shuffled, since
        // buildPuzzle indexes save.cells by slot.
        if(!shuffle) {
            if (save.grid.columns * save.grid.rows != save.cells.size())
                shuffle = true;
        }
        settings = save.grid;
        buildPuzzle(this.getActivity().getApplicationContext(), glImages, save, shuffle);
    }


    @Override
    public void bringElementToFront(PuzzleElement element){
        // Fetches the container through the activity, so this needs an attached fragment.
        RelativeLayout glImages = this.getActivity().findViewById(R.id.glImages);
        glImages.bringChildToFront(element);
        glImages.requestLayout();
    }

    @Override
    public void onElementDropped(PuzzleElement element, float x, float y) {
        if(showImage)
            return; //do not drop tiles in image previewing mode
        RelativeLayout glImages = this.getActivity().findViewById(R.id.glImages);
        int[] glImagesCoords = new int[2];
        glImages.getLocationOnScreen(glImagesCoords);
        // Converts screen coordinates to container coordinates, then to a slot: with 150-pixel
        // cells, touchX 320 gives column 2.
        int touchX = (int) (x - glImagesCoords[0]);
        int touchY = (int) (y - glImagesCoords[1]);

        // find correct row and column
        int column = touchX / settings.cellWidth;
        int row = touchY / settings.cellHeight;

        // Clears the drag offset; the layout margins decide where the element sits.
        element.setTranslationX(0);
        element.setTranslationY(0);

        // A drop outside the grid leaves the element at its own margins with the offset cleared.
        if (column <= settings.columns - 1 && row <= settings.rows - 1 && row >= 0 && column >= 0) {
            // row and col are set, we can place view
            placeElement(element, settings.cellWidth, settings.cellHeight, column, row);

            int dropArrayIndex = element.getArrayIndex();
            int destinationArrayIndex = row * settings.columns + column;

            try {
                if(options.sound)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                if(options.vibration)
                    vibrateShort(getContext());
            }catch(Exception e){

            }

            // The dropped element is raised last so it draws over the one it displaces.
            glImages.bringChildToFront(elements.get(destinationArrayIndex).cell);
            glImages.bringChildToFront(elements.get(dropArrayIndex).cell);
            glImages.requestLayout();

            // perform animation
            if (dropArrayIndex != destinationArrayIndex) {
                animateElement(elements.get(destinationArrayIndex).cell, indexToPoint(settings.columns, destinationArrayIndex),
                        indexToPoint(settings.columns, dropArrayIndex));
            }

            // change element position in elements
            PuzzleElement tmp = elements.get(dropArrayIndex).cell;
            elements.get(dropArrayIndex).cell = elements.get(destinationArrayIndex).cell;
            elements.get(dropArrayIndex).cell.setArrayIndex(dropArrayIndex);
            elements.get(destinationArrayIndex).cell = tmp;   // assign the dropped cell to its new position
            elements.get(destinationArrayIndex).cell.setArrayIndex(destinationArrayIndex);

            Handler handler = new Handler();
            // RefreshRunnable is posted to run after the current event.
            handler.post(new RefreshRunnable(this));
        }
    }

    /**
     * width and height size the view, but the margins always use the grid's cell size.
     */
    void placeElement(PuzzleElement element, int width, int height, int column, int row) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(column * settings.cellWidth, row * settings.cellHeight, 0, 0);
        element.setLayoutParams(params);
    }

    void moveElementTo(PuzzleElement element, PointF pos) {
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) element.getLayoutParams();
        rl.setMargins((int) pos.x, (int) pos.y, 0, 0);
        element.setLayoutParams(rl);
    }

    /**
     * Queues TileMoveRunnable steps for frames 2 to 12 at i * 50 ms, so steps run from 100 ms to
     * 600 ms. x moves i/12 of the way each frame, and y follows the line between the points, so at
     * i=6 both are halfway. When the x values are equal, y is stepped directly to avoid dividing
     * by zero. The last step also queues SoundVibrateRunnable.
     */
    public void animateElement(PuzzleElement element, PointF startPos, PointF finalPos) {
        // moves the element from startPos to finalPos in steps
        final int frameDelay = 50; //milliseconds
        final int frames = 12;

        RelativeLayout glImages = this.getActivity().findViewById(R.id.glImages);

        for (int i = 2; i <= frames; i++) {
            PointF newPos = new PointF();

            newPos.x = startPos.x + (((float) i) / frames) * (finalPos.x - startPos.x);
            if(finalPos.x!=startPos.x) {
                newPos.y = startPos.y + ((finalPos.y - startPos.y) / (finalPos.x - startPos.x)) * (newPos.x - startPos.x);
            }else{
                newPos.y = startPos.y + (((float) i) / frames) * (finalPos.y - startPos.y);
            }

            Handler handler = new Handler();
            long delay = i * frameDelay;
            handler.postDelayed(new TileMoveRunnable(this,element,newPos),delay);
            if(i==frames){
                new Handler().postDelayed(new SoundVibrateRunnable(this), delay);
            }
        }
    }

    public void setOptions(AppSettings settings) {
        options = settings;
    }

    /**
     * Converts a slot index to the pixel offset of its top-left corner using the current cell
     * size.
     */
    public PointF indexToPoint(int columns, int index) {
        Cell c;
        PointF point = new PointF(0,0);
        c = indexToCell(columns, index);
        point.set(c.column*settings.cellWidth, c.row*settings.cellHeight);
        return point;
    }

    /**
     * Row-major decode: with 4 columns, index 9 gives row 2, column 1.
     */
    public Cell indexToCell(final int columns, final int index) {
        Cell c;
        int row = index / columns;
        int column = index % columns;
        c = new Cell(row,column);
        return c;
    }

    @Override
    public void onAlarm() {
        if(options.vibration)
            vibrateAlarm(this.getActivity());
    }

    public AppSettings getOptions() {
        return options;
    }

    @Override
    public void onPuzzleComplete() {
        // isSolved is checked again here, so congratulations only follow when every element is in
        // place.
        if(isSolved()) {
            // Zeroing every restart delay means the solved grid no longer blocks restarts, and the
            // saved settings hold that too.
            settings.restartDelay = 0;
            for(CellHolder holder : elements){
                holder.cell.setRestartBlockAfter(0);
                holder.cell.setRestartBlockAfterInitial(0);
            }
            final RelativeLayout glImages = this.getActivity().findViewById(R.id.glImages);
            if(glImages!=null)
                glImages.invalidate();
            // CongratLauncher runs 500 ms later, after the redraw.
            new Handler().postDelayed(new CongratLauncher(this),500);
        }
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Returns true for an empty list.
     */
    public boolean isSolved() {
        for(CellHolder holder : elements){
            boolean inPos = holder.cell.isInPlace();
            if(!inPos)
                return false;
        }
        return true;
    }

    /**
     * Writes the elements and settings to xmlfile.xml, which restoreOrCreatePuzzle reads back.
     */
    public void savePuzzle() {

        try {
            if(!skipSave)
                GridXmlWriter.save(this.getActivity(), "xmlfile.xml", elements, settings);
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Releases each element before clearing the list; the views stay in the container.
     */
    public void clearPuzzle() {
        if(elements==null)
            return;
        for (int i=0; i<elements.size();i++){
            elements.get(i).cell.release();
        }
        elements.clear();
    }
}
