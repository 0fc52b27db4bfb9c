package com.galterio.cloudy.app.engine.data;

/**
 * <p>类名称: CollectionEpisodesProtocol.java<p>
 * <p>简要描述: 收藏剧集列表>协议<p>
 *          
 */
public class CollectionEpisodesProtocol extends EpisodesProtocol {
	

}
