package data.loader;

import java.util.Map;

import app.flow.Supplier;
import app.network.NetworkUtils;

public class StringSource implements Supplier<String>{
	private String url;
	private Map<String,String> params;
	/**
	 * Timeout passed to the POST call; 0 or less uses postParams without one.
	 */
	private int timeout;
	private int mode;

	public StringSource(String url){
		this.url = url;
	}

	/**
	 * Mode 1 posts params; any other mode does a GET of url and ignores params and timeout.
	 */
	@Override
	public String get(){
		if(this.mode == 1){
			return timeout > 0 ? NetworkUtils.postParamsWithTimeout(url, params, timeout) : NetworkUtils.postParams(url, params);
		}
		return NetworkUtils.getString(this.url);
	}
	
	public void setParams(Map<String,String> params){
		this.params = params;
	}

	public void setMode(int mode){
		this.mode = mode;
	}

	public void setTimeout(int timeout){
		this.timeout = timeout;
	}
}
