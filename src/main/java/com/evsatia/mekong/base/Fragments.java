/*
 * Static accessors for the main menu and sliding menu fragments; each getter clears its field
 * first, so every call builds and returns a new fragment.
 */
package com.evsatia.mekong.base;

import com.evsatia.mekong.fragment.MainMenuFragment;
import com.evsatia.mekong.fragment.SlidingMenuFragment;

public class Fragments {
	private static SlidingMenuFragment _menuFragment = null;
	
	private static MainMenuFragment _mainMenuFragment = null;
	
	/**
	 * The isAdded test never runs on an old instance, because the field was just set to null.
	 */
	public static MainMenuFragment getMainMenuFragment() {
		_mainMenuFragment = null;
		
		if ( _mainMenuFragment == null || !_mainMenuFragment.isAdded() )
			_mainMenuFragment = new MainMenuFragment();
		
		return _mainMenuFragment;
	}
	
	public static SlidingMenuFragment getMenuFragment() {
		_menuFragment = null;
		
		if ( _menuFragment == null || !_menuFragment.isAdded() )
			_menuFragment = new SlidingMenuFragment();
		
		return _menuFragment;
	}
}
