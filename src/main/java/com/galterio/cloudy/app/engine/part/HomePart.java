/*
 * Declares a Part subclass that adds nothing and only passes its parent to Part.
 */
package com.galterio.cloudy.app.engine.part;

import com.welderen.galterio.engine.util.view.Part;

/**
 * <p>Title: HomePart.java</p>
 * 
 *
 */

public class HomePart extends Part {

	/**
	 * @param parentPart
	 */
	public HomePart(Part parentPart) {
		super(parentPart);
	}

}
