/*
 * Restores a saved puzzle from an XML file in the app's private files directory, as the
 * counterpart of GridXmlWriter. load opens the file and hands the stream to read, which puts a
 * pull parser on the Root element and passes it to readState. readState walks the elements below
 * Root: readGrid turns the Grid element's attributes into GridSettings, readCell turns each Cell
 * into a puzzle element, and skipElement passes over anything else. Grid attributes are strict,
 * while Cell attributes fall back to defaults through the lenient parse helpers.
 */
package com.tortaren.storage;

import android.content.Context;
import android.util.Xml;

import com.tortaren.GridSettings;
import com.tortaren.LayoutModes;
import com.tortaren.LayoutModes.LayoutMode;
import com.tortaren.Utils;
import com.tortaren.game.elements.CellRotatable;
import com.tortaren.game.elements.EmptyCell;
import com.tortaren.game.elements.ImageCell;
import com.tortaren.game.elements.PuzzleElement;
import com.tortaren.model.AppSettings;
import com.tortaren.model.SavedState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GridXmlReader {
	/**
	 * Tags and attributes are matched without a namespace, because read switches namespace
	 * processing off.
	 */
	private static final String NAMESPACE = null;
	
	/**
	 * Context and options are passed unchanged to the constructor of every cell that readCell
	 * builds.
	 */
	Context context;
	AppSettings options;
	
	public GridXmlReader(Context context, AppSettings options) {
		this.context = context;
		this.options = options;
	}
	
	/**
	 * Closes the stream whether or not parsing succeeds. Returns null when the Grid element is invalid.
	 */
	public SavedState read(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(in, null);
            // nextTag skips the prolog and any whitespace, so readState starts on the first
            // element, which it requires to be Root.
            parser.nextTag();
            return readState(parser);
        } finally {
            in.close();
        }
    }
	
	/**
	 * Returns null when the file is missing, when reading or parsing throws, or when read yields
	 * null for an invalid Grid; the exceptions are swallowed, so callers see only the null.
	 */
	public static SavedState load(Context context, String fileName, AppSettings options) {
		FileInputStream stream = null;
		SavedState state = null;
		try {
			File dir = context.getFilesDir();
			// fileName is resolved against getFilesDir, the same place GridXmlWriter.save writes
			// to, so both calls must use the same name.
			String path = dir.getAbsolutePath() + "/" + fileName;
			File file = new File(path);
			if (!file.exists()) {
				return null;
			}
			
			stream = new FileInputStream(path);
			state = new GridXmlReader(context, options).read(stream);
        } catch (FileNotFoundException e) {
        } catch (XmlPullParserException xPPE) {
        } catch (IOException e) {
		} finally {
			// read has already closed the stream by this point; closing a FileInputStream a second
			// time has no effect.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}
		}
		return state;
	}
	
	/**
	 * readGrid leaves the parser on the Grid start tag. The Cell elements nested in Grid
	 * are therefore reached by this same loop, and the first end tag seen here is the one for
	 * Grid. Each Cell uses the restart parameter of the Grid read before it.
	 */
	private SavedState readState(XmlPullParser parser) throws IOException, XmlPullParserException {
		SavedState state = new SavedState();
		state.cells = new ArrayList<PuzzleElement>();
		
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "Root");
        GridSettings grid = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text events between elements, such as indentation whitespace, are passed over here.
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals("Grid")) {
            	grid = readGrid(parser);
            	// A Grid with any missing or non-numeric strict attribute makes the whole load
            	// return null, and no cells are kept.
            	if(grid == null) {
            		return null;
            	}
            	continue;
            } else if (name.equals("Cell")) {
            	PuzzleElement cell = readCell(parser, grid.restartDelay);
                state.cells.add(cell);
            } else {
                skipElement(parser);
            }
        }
		state.grid = grid;
		return state;
	}
	
	private GridSettings readGrid(XmlPullParser parser) throws IOException, XmlPullParserException {
		GridSettings grid = new GridSettings();
		try {
	        parser.require(XmlPullParser.START_TAG, NAMESPACE, "Grid");
			// Integer.valueOf throws NumberFormatException for a null string as well as for a
			// malformed one, so a missing attribute also makes readGrid return null.
			grid.columns = Integer.valueOf(parser.getAttributeValue(null, "columnsCount"));
			grid.rows = Integer.valueOf(parser.getAttributeValue(null, "rowsCount"));
			grid.cellWidth = Integer.valueOf(parser.getAttributeValue(null, "columnWidth"));
			grid.cellHeight = Integer.valueOf(parser.getAttributeValue(null, "rowHeight"));
			grid.imageWidth = Integer.valueOf(parser.getAttributeValue(null, "bitmapWidth"));
			grid.imageHeight = Integer.valueOf(parser.getAttributeValue(null, "bitmapHeight"));
			grid.fittedWidth = Integer.valueOf(parser.getAttributeValue(null, "outWidth"));
			grid.fittedHeight = Integer.valueOf(parser.getAttributeValue(null, "outHeight"));
			// imagePath is the only attribute kept as plain text, and it is null when absent.
			grid.imagePath = parser.getAttributeValue(null, "imagePath");
			grid.lastColumnWidth = Integer.valueOf(parser.getAttributeValue(null, "lastColumnWidth"));
			grid.lastRowHeight = Integer.valueOf(parser.getAttributeValue(null, "lastRowHeight"));
			grid.orientation = Integer.valueOf(parser.getAttributeValue(null, "orientation"));
			grid.elementType = Integer.valueOf(parser.getAttributeValue(null, "mode"));
			// restartDelay and layoutMode go through the lenient helpers, so a missing value gives
			// 0 or FILL_SCREEN instead of failing the Grid.
			grid.restartDelay = parseInt( parser.getAttributeValue(null, "restartBlockAfterParameter") );
			grid.layoutMode = parseTableMode(parser.getAttributeValue(null, "table_mode"));
			// Any orientation other than Utils.PORTRAIT or Utils.LANDSCAPE is replaced by
			// PORTRAIT, so later code only ever sees those two values.
			if(grid.orientation != Utils.PORTRAIT && grid.orientation != Utils.LANDSCAPE) {
				grid.orientation = Utils.PORTRAIT;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return grid;
	}
	
	/**
	 * Cell attributes are lenient: a missing or malformed number becomes 0. A missing elementType
	 * therefore yields a CellRotatable.
	 */
	private PuzzleElement readCell(XmlPullParser parser, long restartBlockAfterParameter) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "Cell");
        int status;
        float angle;
        int hasSameBorders;
        long stopTime;
        int lastImageIndex;
        int elementType;
        int restartBlockAfter;
        int initialArrayIndex;
        int secondImageInitialArrayIndex;
        try
        {
        	status = parseInt(parser.getAttributeValue(null, "status"));
        	angle = parseFloat(parser.getAttributeValue(null, "angle"));
        	hasSameBorders = parseInt(parser.getAttributeValue(null, "hasSameBorders"));
            stopTime = parseLong(parser.getAttributeValue(null, "stopTime"));
            lastImageIndex = parseInt( parser.getAttributeValue(null, "lastImageIndex") );
        	elementType = parseInt(parser.getAttributeValue(null, "elementType"));
        	restartBlockAfter = parseInt(parser.getAttributeValue(null, "restartBlockAfter"));
        	initialArrayIndex = parseInt(parser.getAttributeValue(null, "initialArrayIndex"));
        	secondImageInitialArrayIndex = parseInt(parser.getAttributeValue(null, "secondImageInitialArrayIndex"));
        	parseTableMode(parser.getAttributeValue(null, "table_mode"));
        	
	        // A Cell must be empty: the very next event has to be its own end tag, so any child
	        // element or text inside it makes require throw XmlPullParserException. Consuming this
	        // end tag here keeps readState's loop from taking it for Grid's end.
	        parser.next();
	        parser.require(XmlPullParser.END_TAG, NAMESPACE, "Cell");
        } catch (NumberFormatException e)
        {
        	return null;
        }

		PuzzleElement cell;
        // elementType 0 builds a rotatable cell, 1 builds an image cell, and every other value,
        // including negative ones, builds an empty cell.
        if(elementType == 0) {
        	// The converted restart delay comes from the Grid's parameter through
        	// Utils.halfMinutesToMillis, while the cell's own restartBlockAfter is passed as read.
        	cell = new CellRotatable(context, options, status, angle, hasSameBorders, stopTime, restartBlockAfter, Utils.halfMinutesToMillis(restartBlockAfterParameter), false);
        } else if(elementType == 1) {
        	cell = new ImageCell(context, options, status, 0, stopTime, lastImageIndex, restartBlockAfter, Utils.halfMinutesToMillis(restartBlockAfterParameter), false);
        	((ImageCell) cell).setSecondImageInitialArrayIndex(secondImageInitialArrayIndex);
        } else {
        	cell = new EmptyCell(context, options, status, 0, false);
        }

        // initialArrayIndex is set on every kind of cell and is 0 when the attribute is absent.
        cell.setInitialArrayIndex(initialArrayIndex);
		return cell;
	}
	
	/**
	 * Must be called on a start tag. It consumes the element and all its descendants by counting
	 * depth and leaves the parser on that element's end tag. For <A><B/></A> starting at A, depth
	 * goes 1, then 2 at B's start, 1 at B's end and 0 at A's end.
	 */
	private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
     }
	
	/**
	 * Returns 0 instead of throwing when the string is null, for which Float.parseFloat throws
	 * NullPointerException, or when it is not a valid float.
	 */
	float parseFloat( String string )
	{
		float result = 0;
		
		try
		{
			result = Float.parseFloat( string );
		}
		catch (NumberFormatException e)
		{
			
		} catch (NullPointerException e)
		{
			
		}
		
		return result;
	}
	
	/**
	 * Returns 0 for a null or non-integer string, so a caller cannot tell a stored 0 from a
	 * missing value.
	 */
	int parseInt( String string )
	{
		int result = 0;
		
		try
		{
			result = Integer.valueOf( string );
		}
		catch (NumberFormatException e)
		{
			
		} catch (NullPointerException e)
		{
			
		}
		
		return result;
	}
	
	/**
	 * Only a case-insensitive match of LayoutModes.SQUARE_NAME gives SQUARE; null,
	 * FILL_SCREEN_NAME and any other text give FILL_SCREEN.
	 */
	LayoutMode parseTableMode( String string )
	{
		LayoutMode result = LayoutMode.FILL_SCREEN;
		
		if (string == null) return result;
		
		try
		{
			if ( string.equalsIgnoreCase(LayoutModes.SQUARE_NAME) )
			{
				result = LayoutMode.SQUARE;
			}
		}
		catch (Exception e)
		{
			result = LayoutMode.FILL_SCREEN;
		}
		
		return result;
	}
	
	/**
	 * Uses the same defaulting as parseInt, but parses into a long so values beyond the int range
	 * survive.
	 */
	long parseLong( String string )
	{
		long result = 0;
		
		try
		{
			result = Long.valueOf( string );
		}
		catch (NumberFormatException e)
		{
			
		} catch (NullPointerException e)
		{
			
		}
		
		return result;
	}
}
