/*
 * Subclasses DarkLands, overriding only GetClassName to return this class's simple name.
 */
package com.prinenor.darklands.premium;

import com.lorvelin.darklands.DarkLands;

public class DarkLandsPrinenor extends DarkLands {

	@Override
	protected String GetClassName() {
		return "DarkLandsPrinenor";
	}	
}
