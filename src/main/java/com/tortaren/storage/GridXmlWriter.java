/*
 * Serializes the grid settings and the cells into the XML layout that GridXmlReader expects: a
 * Root element holding one Grid element, whose attributes carry the settings and whose Cell
 * children carry the per-cell state in list order. save writes the whole document into a file
 * under the app's private files directory, replacing earlier content, and closes the stream
 * whether or not serialization succeeds.
 */
package com.tortaren.storage;

import android.content.Context;

import com.tortaren.GridSettings;
import com.tortaren.LayoutModes;
import com.tortaren.LayoutModes.LayoutMode;
import com.tortaren.game.elements.CellRotatable;
import com.tortaren.game.elements.ImageCell;
import com.tortaren.game.elements.PuzzleElement;
import com.tortaren.model.CellHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class GridXmlWriter {
		
	public static void save(Context context, String fileName, List<CellHolder> cells, GridSettings grid) throws IOException, XmlPullParserException {
		// A null grid leaves any existing file untouched, because nothing is opened before this
		// check.
		if(grid == null) {
			return;
		}
		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance(System.getProperty(XmlPullParserFactory.PROPERTY_NAME), null);
		XmlSerializer xmlWriter = factory.newSerializer();

		File dir = context.getFilesDir();
		String path = dir.getAbsolutePath() + "/" + fileName;
		File file = new File(path);
		if (!file.exists()) {
			file.createNewFile();
		}
		
		// FileOutputStream truncates an existing file, so a shorter save leaves no old data at the
		// end.
		FileOutputStream stream = new FileOutputStream(path);
		try {
			xmlWriter.setOutput(stream, "UTF-8");
			// The indent feature makes the output span several lines; the reader accepts this
			// because it skips text between elements, and the Cell elements themselves stay empty.
			xmlWriter.startDocument(null, true);
			xmlWriter.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		
			xmlWriter.startTag(null, "Root");
		
			xmlWriter.startTag(null, "Grid");
			xmlWriter.attribute(null, "columnsCount", String.valueOf(grid.columns));
			xmlWriter.attribute(null, "rowsCount", String.valueOf(grid.rows));
			xmlWriter.attribute(null, "columnWidth", String.valueOf(grid.cellWidth));
			xmlWriter.attribute(null, "rowHeight", String.valueOf(grid.cellHeight));
			xmlWriter.attribute(null, "lastColumnWidth", String.valueOf(grid.lastColumnWidth));
			xmlWriter.attribute(null, "lastRowHeight", String.valueOf(grid.lastRowHeight));
			xmlWriter.attribute(null, "bitmapWidth", String.valueOf(grid.imageWidth));
			xmlWriter.attribute(null, "bitmapHeight", String.valueOf(grid.imageHeight));
			xmlWriter.attribute(null, "outWidth", String.valueOf(grid.fittedWidth));
			xmlWriter.attribute(null, "outHeight", String.valueOf(grid.fittedHeight));
       
			// String.valueOf turns a null imagePath into the text null, which the reader then
			// reads back as the path.
			xmlWriter.attribute(null, "imagePath", String.valueOf(grid.imagePath));
			xmlWriter.attribute(null, "orientation", String.valueOf(grid.orientation));
			xmlWriter.attribute(null, "mode", String.valueOf(grid.elementType));
			xmlWriter.attribute(null, "restartBlockAfterParameter", String.valueOf(grid.restartDelay));
			// Every layout mode other than FILL_SCREEN is written as SQUARE_NAME, and the reader
			// maps exactly these two names back to their modes.
			String tableMode = LayoutModes.SQUARE_NAME;
			if (grid.layoutMode.equals(LayoutMode.FILL_SCREEN)) {
				tableMode = LayoutModes.FILL_SCREEN_NAME;
			}
			xmlWriter.attribute(null, "table_mode", tableMode);
    	
	        // Cells are written inside Grid, before its end tag, because the reader only reaches
	        // them as Grid's children. List order becomes document order, and the reader appends
	        // the cells in that same order.
	        for (int i = 0; i < cells.size(); i++) {
	            xmlWriter.startTag(null, "Cell");
            
	            PuzzleElement cell = cells.get(i).cell;
	            // Fields that a cell type does not use are written as 0, so every Cell carries the
	            // same attributes; angle comes only from rotatable cells and the image indexes
	            // only from image cells.
	            int lastImageIndex = 0;
	            int secondImageInitialArrayIndex = 0;
	            float angle = 0;
	            if(cell instanceof CellRotatable) {
	            	angle = cell.getAngle();
	            } else if(cell instanceof ImageCell) {
	            	lastImageIndex = cell.getLastImageIndex();
	            	secondImageInitialArrayIndex = cell.getSecondImageInitialArrayIndex();
	            }
            
	            xmlWriter.attribute(null, "angle", String.valueOf(angle));
	            xmlWriter.attribute(null, "lastImageIndex", String.valueOf(lastImageIndex));
	            xmlWriter.attribute(null, "secondImageInitialArrayIndex", String.valueOf(secondImageInitialArrayIndex));
	            // index records the list position, but the reader ignores it and relies on
	            // document order instead.
	            xmlWriter.attribute(null, "index", String.valueOf(i));
	            xmlWriter.attribute(null, "status", String.valueOf(cell.getStatus()));
	            xmlWriter.attribute(null, "hasSameBorders", String.valueOf(cell.getHasSameBorders()));
	            xmlWriter.attribute(null, "stopTime", String.valueOf(cell.getStopTime()));
	            // elementType decides which class readCell constructs when the file is loaded.
	            xmlWriter.attribute(null, "elementType", String.valueOf(cell.getElementType()));
	            xmlWriter.attribute(null, "restartBlockAfter", String.valueOf(cell.getRestartBlockAfter()));
	            xmlWriter.attribute(null, "initialArrayIndex", String.valueOf(cell.getInitialArrayIndex()));
            
	            xmlWriter.endTag(null, "Cell");
	        }
        
	        xmlWriter.endTag(null, "Grid");
	        xmlWriter.endTag(null, "Root");
        
	        xmlWriter.endDocument();
	        xmlWriter.flush();
		} finally {
			stream.close();
		}
	}
}
