/*
 * Loads the detail screen's top menu and opens one detail page per tab. Clicks arrive from the
 * inner ButtonCollectionPart; each one clears GetRelevantlistTable, then reuses the page kept
 * under that button's id if its soft reference still holds, or builds a new Detail part with the
 * current VideoListProtocol and opens it through mParent. setVideoListProtocol should come before
 * the first tab click, since pages take the protocol when they are created.
 */
package com.galterio.cloudy.app.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;

import com.welderen.galterio.engine.util.view.Part;
import com.galterio.cloudy.app.R;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;
import com.galterio.cloudy.app.engine.db.DBFactory;
import com.galterio.cloudy.app.engine.db.DBOperatorInterface;
import com.galterio.cloudy.app.ui.Detail_DetailPart;
import com.galterio.cloudy.app.ui.Detail_RelativePart;
import com.galterio.cloudy.app.ui.Detail_ScorePart;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 详情界面上方菜单载入
 */
public class DetailMenu extends Part implements OnClickListener{
	/**
	 * Set to the most recently constructed menu.
	 */
	public static DetailMenu instance = null;
	/**
	 * Keys are button ids as decimal strings; a cleared reference just leads to a new page
	 * replacing the entry.
	 */
	private Map<String, SoftReference<Part>> softMap = new HashMap<String, SoftReference<Part>>();
	private ButtonCollectionPart mButtonCollectionPart = null;
	private VideoListProtocol mVideoListProtocol = null;
	
	public static final int VIRTUAL_KEYS_DETAIL = R.id.btn_detail;
	public static final int VIRTUAL_KEYS_SCORE = R.id.btn_score;
	public static final int VIRTUAL_KEYS_RELATIVE = R.id.btn_relative;
	public static final int VIRTUAL_KEYS_SHARE = R.id.btn_share;
	
	
	public DetailMenu(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.detail_menu);
		this.init();
	}
	
	private void init(){
		instance = this;
		mButtonCollectionPart = (ButtonCollectionPart)super.findLayoutById(R.id.collection);
		mButtonCollectionPart.initialize();
		mButtonCollectionPart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		DBOperatorInterface mDb = DBFactory.NewDbOperator(getContext());
		// Runs on every tab click, also when a cached page is reused.
		mDb.deleteAll("GetRelevantlistTable");
		mDb.close();
		String id = v.getId()+"";
		if(softMap.containsKey(id)){
			SoftReference<Part> softReference = softMap.get(id);
			if(softReference.get() != null){
				this.mParent.openTheSameLevelWindow(softReference.get());
				return;
			}
		}
		switch(v.getId()){
			case VIRTUAL_KEYS_DETAIL:
				// A cached page keeps the protocol it was built with, even after
				// setVideoListProtocol changes it.
				this.openNewPart(id, new Detail_DetailPart(this.mParent, this.mVideoListProtocol));
				break;
			case VIRTUAL_KEYS_SCORE:
				this.openNewPart(id, new Detail_ScorePart(this.mParent, this.mVideoListProtocol));
				break;
			case VIRTUAL_KEYS_RELATIVE:
				this.openNewPart(id, new Detail_RelativePart(this.mParent, this.mVideoListProtocol));
				break;
			// The share button has no case here, so its click only clears the table.
			default:
				break;
		}
		System.gc();
	}
	
	private void openNewPart(String id, Part part){
		this.openNewPart(part);
		softMap.put(id, new SoftReference<Part>(part));
	}
	
	public void openNewPart(Part part){
		this.mParent.openTheSameLevelWindow(part);
	}
	
	/**
	 * Selection and onClick follow about 100 ms later on the UI thread; an id that is already
	 * selected does nothing.
	 */
	public void buttonOpenWindow(int id){
		mButtonCollectionPart.openNewView(id);
	}
	
	public void setVideoListProtocol(VideoListProtocol videoListProtocol){
		this.mVideoListProtocol = videoListProtocol;
	}
}
