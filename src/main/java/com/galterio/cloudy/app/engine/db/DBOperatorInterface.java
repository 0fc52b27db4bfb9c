/*
 * Declares the storage operations the parse handlers use: save methods that take any object and
 * return a long, reads that return typed lists or single records, deletes keyed by strings, and
 * close. A handler gets one instance from DBFactory, calls a save method for each parsed record,
 * then calls close in a finally block.
 */
package com.galterio.cloudy.app.engine.db;

import android.widget.Toast;

import com.galterio.cloudy.app.engine.data.EpisodesProtocol;
import com.galterio.cloudy.app.engine.data.EvalVideoProtocol;
import com.galterio.cloudy.app.engine.data.HotKeywordsProtocol;
import com.galterio.cloudy.app.engine.data.LoginProtocol;
import com.galterio.cloudy.app.engine.data.MaxkeyProtocol;
import com.galterio.cloudy.app.engine.data.PlayRecord;
import com.galterio.cloudy.app.engine.data.SlidesProtocol;
import com.galterio.cloudy.app.engine.data.UpdateUrlProtocol;
import com.galterio.cloudy.app.engine.data.VideoDetailsProtocol;
import com.galterio.cloudy.app.engine.data.VideoListProtocol;

import java.util.List;

public interface DBOperatorInterface {

	/**
	 * Entities are typed as Object, so the compiler does not check which protocol class each save
	 * method receives. The shown handlers pass episodes, scores, hot keywords and login records
	 * here and ignore the returned long.
	 */
	public long saveEntity(Object entity);
	public long saveChanlleEntity(Object entity);
	/**
	 * The only save method that also takes a Toast.
	 */
	public long saveCollEntity(Object entity,Toast toast);
	public long saveSearchEntity(Object entity);
	public long saveColl_EpisodesEntity(Object entity);

	public List<VideoListProtocol> getVideoListData();
	public List<PlayRecord> getPlayRecordsData();
	public List<EpisodesProtocol> getEpisodesListData(String videoID);
	public List<SlidesProtocol> getSlidesListData();
	
	public VideoDetailsProtocol getVideoDetailsData();
	public EvalVideoProtocol getEvalVideoData();
	public HotKeywordsProtocol getHotKeywordsData();
	public LoginProtocol getLoginData();
	public void deletePlayRecord(String playUrl);
	public long saveMaxkeyProtocol(MaxkeyProtocol maxkeyProtocol);
	/**
	 * The table is named by a plain string, not by a constant of this interface.
	 */
	public void deleteAll(String tabName);
	public List<String> getMaxKeyListData();
	public void saveLocalUpdateUrl(String updateUrl);
	public UpdateUrlProtocol getLocalUpdateUrl();
	public void deleteMyColl(String id);
	public List<VideoListProtocol> geCollectionListData();
	public List<EpisodesProtocol> geCollEpisodesListData(String id);
	public List<VideoListProtocol> geSearchListData();
	public List<VideoListProtocol> getChanlleListData();
	
	/**
	 * The channel handler stores its selfType and videoSort with each row. This overload takes a
	 * type and a sort.
	 */
	public List<VideoListProtocol> getChanlleListData(String type,String sort);

	public List<VideoListProtocol> getRelevantListData();
	/**
	 * The handlers call this when a parse ends, also when an exception ends it partway through.
	 */
	public void close();
}
