/*
 * Singleton that loads, pages and deletes the event list of one device. REST calls run on a
 * caller-supplied executor, and progress is reported to a Handler through what-codes. init must
 * run first to set the handler, pool and device ID, and it refreshes AWS credentials when they are
 * stale. reset loads the first page and replaces the list, while next appends the following page
 * after the last loaded event ID. devList is mutated on pool threads and read through getData
 * without locking.
 */
package com.melsatra.manager;

import android.os.Handler;
import android.os.Message;

import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.aws.android.AmazonClientManager;
import com.melsatra.clientj.webapi.NVRestFactory;
import com.melsatra.clientj.webapi.exception.NVAPIException;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIDeleteDeviceEventRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetAWSCredentialRequest;
import com.melsatra.common.webapi.api.pojo.request.NVRestAPIGetDeviceEventsRequest;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetAWSCredentialResponse;
import com.melsatra.common.webapi.api.pojo.response.NVRestAPIGetDeviceEventsResponse;
import com.melsatra.common.webapi.pojo.device.NVDeviceEvent;
import com.melsatra.common.webapi.pojo.user.NVUserAWSCredential;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class NVDeviceEventManager {
	private static NVDeviceEventManager instance;
	Handler handler;
	List<NVDeviceEvent> devList=new ArrayList<NVDeviceEvent>();
	
	public final static int REQUEST_PREPARE=18;
	public final static int STATUS_DEL=8;
	public final static int STATUS_GETLIST=9;
	public final static int REQUEST_ERROR=-10;
	public final static int REQUEST_DELETE_SUCCESS=19;
	public final static int REQUEST_LIST_SUCCESS=20;
	ExecutorService pool;
	AmazonClientManager clientManager;
	/**
	 * Page size for each list request.
	 */
	private final Long LIMIT=10L;
    /**
     * Paging cursor: the event ID after which the next page starts; 0 means the first page.
     */
    Long from=0L;
    private long deviceID;
    NVDeviceEvent firstShowEvent;
	public static NVDeviceEventManager getinstance(){
		if(instance==null){
			instance=new NVDeviceEventManager();
		}
		return instance;
	}
	
	public AmazonClientManager getAmazonClientManager(){
		return clientManager;
	}
	
	public void init(Handler handler,AmazonClientManager clientManager,ExecutorService pool,long deviceID){
		this.handler=handler;
		this.clientManager=clientManager;
		this.pool=pool;
		this.deviceID=deviceID;
		// look mode has no user, so there are no motion-capture credentials to fetch
		if(NVRestFactory.getKeyManager().loadUserCredential()==null) return;
		String name=NVRestFactory.getKeyManager().loadUserCredential().username;
		// Credentials are refetched only when the client manager reports them invalid for this
		// user and policy type. The fetch is asynchronous, so init returns before new credentials
		// are set.
		if(!clientManager.validateCredentials(name,NVBusinessUtilA.TVM_MC_POLICYTYPE)){
			setClientManagerToken(clientManager);
		}
	}
	public void clear(){
		this.handler=null;
		devList.clear();
	}
	
	public void next() {
		// The cursor is the last element's eventID. With an empty list this index is -1 and
		// throws, so reset must have loaded at least one event first.
		from=devList.get(devList.size()-1).eventID;
		NVRestAPIGetDeviceEventsRequest request = new NVRestAPIGetDeviceEventsRequest(deviceID, 
                NVRestAPIGetDeviceEventsRequest.NVGetDeviceEventsCallOrder.desc, from, LIMIT, 
                NVRestAPIGetDeviceEventsRequest.NVGetDeviceEventsCallVersion.v1);
        getEventList(request,true);
	}
	
	private void setClientManagerToken(final AmazonClientManager clientManager) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					NVRestAPIGetAWSCredentialRequest request=new NVRestAPIGetAWSCredentialRequest();
					NVRestAPIGetAWSCredentialResponse res=NVRestFactory.getRestClient().getAWSCredential(request);
					NVUserAWSCredential aws= res.awsCredential;
					clientManager.setCredentials(aws.keyID, aws.keySecret, aws.token, aws.expires.toString());
				} catch (NVAPIException e) {
					e.printStackTrace();
					// Failures reach the handler as REQUEST_ERROR, with the exception in obj.
					sendErrorMessage(e);
				}
			}
		});
	}
	public void reset() {
		// Restarting from 0 makes setList replace the list instead of appending to it.
		from=0L;
		NVRestAPIGetDeviceEventsRequest request = new NVRestAPIGetDeviceEventsRequest(deviceID, 
                NVRestAPIGetDeviceEventsRequest.NVGetDeviceEventsCallOrder.desc, from, LIMIT, 
                NVRestAPIGetDeviceEventsRequest.NVGetDeviceEventsCallVersion.v1);
        getEventList(request,false);
	}
    
	/** clear() may drop the handler while pool work still runs; that work then reports nowhere. */
	private void send(Message msg){
		// The handler is copied into a local so that a concurrent clear cannot null it between the
		// check and the send.
		Handler h=handler;
		if(h!=null){
			h.sendMessage(msg);
		}
	}
	private  void sendPrepareMessage(){
		Message msg=new Message();
		msg.what=REQUEST_PREPARE;
		send(msg);
	}
	
	private void sendListSuccessMessage() {
		Message msg=new Message();
		msg.what=REQUEST_LIST_SUCCESS;
		send(msg);
	}
	private void sendDeleteSuccessMessage(){
		Message msg=new Message();
		msg.what=REQUEST_DELETE_SUCCESS;
		send(msg);
	}
	private void sendErrorMessage(NVAPIException e) {
		Message msg=new Message();
		msg.what=REQUEST_ERROR;
		msg.obj=e;
		send(msg);
	}
	
	private void getEventList(final NVRestAPIGetDeviceEventsRequest request,final boolean isNext) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The handler always sees REQUEST_PREPARE first, then either
					// REQUEST_LIST_SUCCESS or REQUEST_ERROR.
					sendPrepareMessage();
					NVRestAPIGetDeviceEventsResponse res=
							NVRestFactory.getRestClient().getDeviceEvents(request);
					// The list is updated before the success message is sent, so a handler reading
					// getData on success sees the new events.
					setList(res,isNext);
					sendListSuccessMessage();
				} catch (NVAPIException e) {
					e.printStackTrace();
					sendErrorMessage(e);
				}
			}
		});
	}

	public List<NVDeviceEvent> getData() {
		return devList;
	}
	public void setCurrShowEvent(NVDeviceEvent firstShowEvent){
		this.firstShowEvent=firstShowEvent;
	}
	public NVDeviceEvent getCurrShowEvent(){
		return firstShowEvent;
	}
	/**
	 * Returns a new list with the event whose ID matches moved to the front, for example IDs
	 * 30,20,10 with 20 chosen give 20,30,10. IDs are compared by reference or equals. With null,
	 * devList itself is returned, not a copy.
	 */
	public List<NVDeviceEvent> getDataSetFirst(NVDeviceEvent firstShowEvent){
		List<NVDeviceEvent> list=new ArrayList<NVDeviceEvent>();
		if(firstShowEvent==null){
			list=devList;
		}else{
			for (NVDeviceEvent e : devList) {
				if(e.eventID==firstShowEvent.eventID
						|| (e.eventID!=null && e.eventID.equals(firstShowEvent.eventID))){
					list.add(0, e);
				}else{
					list.add(e);
				}
			}
		}
		return list;
	}
	private void setList(NVRestAPIGetDeviceEventsResponse res,boolean isNext) {
		//排序
		if(isNext){
			//next
			devList.addAll(devList.size(), res.events);
		}else{
			// The reset path empties the list, then sorts the page by eventID descending (for
			// example 5,9,7 becomes 9,7,5). Pages from next are appended in the order returned,
			// without sorting.
			devList.clear();
			// reset
			Collections.sort(res.events, new Comparator<NVDeviceEvent>() {
				@Override
				public int compare(NVDeviceEvent first,
						NVDeviceEvent second) {
					// Reversing the arguments is what makes the order descending.
					return second.eventID.compareTo(first.eventID);
				}
				
			});
			devList.addAll(res.events);
		}
	}
	
	public void delete(final List<NVDeviceEvent> delList) {
		// Requests are built on the caller's thread in the same index order as delList, so index i
		// in the loop below matches delList.get(i).
		final List<NVRestAPIDeleteDeviceEventRequest> reqList=new ArrayList<NVRestAPIDeleteDeviceEventRequest>();
		for (NVDeviceEvent dev : delList) {
			reqList.add(new NVRestAPIDeleteDeviceEventRequest(deviceID, dev.eventID));
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					sendPrepareMessage();
					// Deletions run one at a time. An exception stops the loop and sends the
					// error: events deleted so far stay removed both on the server and locally,
					// and the rest are left untouched.
					for(int i=0;i<reqList.size();i++){
						NVRestFactory.getRestClient().deleteDeviceEvent(reqList.get(i));
						// Removes the first element equal to the deleted event, using
						// NVDeviceEvent's equals.
						devList.remove(delList.get(i));
					}
					sendDeleteSuccessMessage();
				} catch (NVAPIException e) {
					e.printStackTrace();
					sendErrorMessage(e);
				}
			}
		});
	}
}
