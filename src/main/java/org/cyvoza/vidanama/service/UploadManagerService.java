/*
 * Keeps a persisted upload queue, stored as JSON under "Uploades_Data" in PrefHandlerSec, in step
 * with upload-library progress events that arrive through EventBus. onEventMainThread updates the
 * matching entry for each upload state, and startNextUpload picks work to start. For a queued
 * entry, it first fetches a url and key, then starts the upload. A successful upload triggers a
 * second POST carrying the entry's metadata, and the entry is removed once that POST succeeds.
 * Each change reads the whole JSON, edits it, writes it back, and usually posts
 * UploadManagerService_UploadManagerUploading so listeners can refresh.
 */
package org.cyvoza.vidanama.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.cyvoza.vidanama.EventBusModel.UploadLibraryModel;
import org.cyvoza.vidanama.EventBusModel.UploadManagerService_UploadManagerUploading;
import org.cyvoza.vidanama.R;
import org.cyvoza.vidanama.model.Array_UploadManagerUploadingModel;
import org.cyvoza.vidanama.model.UploadManagerUploadingModel;
import org.cyvoza.vidanama.upload_library.ServerResponse;
import org.cyvoza.vidanama.upload_library.UploadInfo;
import org.cyvoza.vidanama.utils.Enums;
import org.cyvoza.vidanama.utils.PrefHandlerSec;

import unnamed.AppConfig;
import unnamed.ApiRequester;
import unnamed.ApiResult;
import unnamed.AppUtils;
import unnamed.ResponseCallback;

import static org.cyvoza.vidanama.upload_library.UploadState.*;

public class UploadManagerService extends Service {
    /**
     * Shared by every handler and callback to parse the stored queue into
     * Array_UploadManagerUploadingModel and to serialize it back.
     */
    Gson gson;
    public UploadManagerService() {
        this.gson = new Gson();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a service that is being
        // torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started, and it talks to
        // the rest of the app through EventBus.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        // When the app's task is removed, the service stops itself; queue entries stay in
        // preferences with whatever status they last had.
        stopSelf();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadLibraryModel result) {
        // The upload library's id is used as the map key, which matches because startNextUpload
        // re-keys each started entry under the id returned by AppUtils.startUpload.
        final String key = result.getUploadInfo().uploadId;
        switch (result.getStatus()) {
            // Idle events only copy the progress percent into an existing entry; nothing is posted
            // and the queue is not advanced.
            case STATE_IDLE:
                if(PrefHandlerSec.getInstance().getcontains("Uploades_Data","")){
                    Array_UploadManagerUploadingModel uploadManagerUploadingModel = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                    if(uploadManagerUploadingModel.getmListItems_Uploading().containsKey(key)) {
                        UploadManagerUploadingModel modelItem = uploadManagerUploadingModel.getmListItems_Uploading().get(key);
                        modelItem.setPercent(result.getUploadInfo().getProgressPercent());
                        PrefHandlerSec.getInstance().setPreference("Uploades_Data", gson.toJson(uploadManagerUploadingModel));
                    }
                }
                break;
            // For this state the entry is marked Stop, listeners are notified, and the next queued
            // item is started; unlike the other branches, the key is fetched without a containsKey
            // check.
            case STATE_UPLOADING:
                if(PrefHandlerSec.getInstance().getcontains("Uploades_Data","")){
                    Array_UploadManagerUploadingModel uploadManagerUploadingModel = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                    UploadManagerUploadingModel modelItem = uploadManagerUploadingModel.getmListItems_Uploading().get(key);
                    modelItem.setStatus(Enums.Upload.Stop);
                    PrefHandlerSec.getInstance().setPreference("Uploades_Data", gson.toJson(uploadManagerUploadingModel));
                    EventBus.getDefault().post(new UploadManagerService_UploadManagerUploading(false, AppUtils.bodyToString((Object) null)));
                    startNextUpload();
                }
                break;
            case STATE_SUCCESS:
                // Captured as final because the anonymous ResponseCallback below needs it after
                // this handler has returned.
                final UploadInfo uploadInfo=result.getUploadInfo();
                ServerResponse serverResponse= result.getServerResponse();
                try {
                    JSONObject jsonObject=new JSONObject(serverResponse.getBodyAsString());
                    // Proceeds only for a body such as {"code":200,"data":{"result":1,...}}; any
                    // other code leaves the entry unchanged, with no toast and no queue advance.
                    if(jsonObject.getInt("code")==200) {
                        final JSONObject dataObject = jsonObject.getJSONObject("data");
                        if(dataObject.getInt("result")==1) {
                            // If no network is reported, the entry keeps its previous status and
                            // nothing further happens for this upload.
                            if(AppUtils.isNetworkAvailable(true)) {
                                if (PrefHandlerSec.getInstance().getcontains("Uploades_Data", "")) {
                                    Array_UploadManagerUploadingModel uploadManagerUploadingModel = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                                    if(uploadManagerUploadingModel.getmListItems_Uploading().containsKey(uploadInfo.uploadId)) {
                                        UploadManagerUploadingModel modelItem = uploadManagerUploadingModel.getmListItems_Uploading().get(uploadInfo.uploadId);
                                        // The whole data object from the upload response becomes
                                        // the entry's content, which is sent below as the
                                        // "content" parameter.
                                        modelItem.setContent(dataObject.toString());
                                        modelItem.setStatus(Enums.Upload.End);
                                        modelItem.setPercent(100);
                                        uploadManagerUploadingModel.getmListItems_Uploading().put(uploadInfo.uploadId, modelItem);
                                        PrefHandlerSec.getInstance().setPreference("Uploades_Data", gson.toJson(uploadManagerUploadingModel));
                                        EventBus.getDefault().post(new UploadManagerService_UploadManagerUploading(false, AppUtils.bodyToString((Object) null)));
                                        // Builds the form parameters for the follow-up POST from
                                        // the metadata saved with the queue entry.
                                        Map<String, Object> parames = new HashMap<>();
                                        parames.put("content", modelItem.getContent());
                                        parames.put("title", modelItem.getTitle());
                                        // Description is left out of the request entirely when it
                                        // is null or empty, rather than being sent blank.
                                        if (!AppUtils.isNullOrEmpty(modelItem.getDESCRIPTION())) {
                                            parames.put("description", modelItem.getDESCRIPTION());
                                        }
                                        parames.put("type", modelItem.getTYPE());
                                        parames.put("download", modelItem.getDOWNLOAD());
                                        parames.put("demo_type", modelItem.getDEMO_TYPE());
                                        parames.put("reply", modelItem.getReply());
                                        parames.put("category_id", modelItem.getCategory_id());
                                        ArrayList<String> tags = modelItem.getTAGS();
                                        // Tags are sent as indexed keys, so two tags ["a","b"]
                                        // become tags[0]=a and tags[1]=b.
                                        for (int i = 0; i < tags.size(); i++) {
                                            parames.put("tags[" + i + "]", tags.get(i));
                                        }
                                        // The callbacks reload preferences instead of reusing the
                                        // model above, because the stored queue may have changed
                                        // while the request was in flight.
                                        ApiRequester.getInstance().request(AppConfig.videoUrl, ApiRequester.POST, parames, new ResponseCallback() {
                                            @Override
                                            public void onSuccess(ApiResult apiResult) {
                                                if (PrefHandlerSec.getInstance().getcontains("Uploades_Data", "")) {
                                                    Array_UploadManagerUploadingModel uploadManagerUploadingModel = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                                                    // The entry leaves the queue only after the metadata
                                                    // POST succeeds; the true flag in the posted event
                                                    // separates this outcome from the other
                                                    // notifications.
                                                    uploadManagerUploadingModel.getmListItems_Uploading().remove(uploadInfo.uploadId);
                                                    PrefHandlerSec.getInstance().setPreference("Uploades_Data", gson.toJson(uploadManagerUploadingModel));
                                                    EventBus.getDefault().post(new UploadManagerService_UploadManagerUploading(true, AppUtils.bodyToString((Object) apiResult.body)));
                                                    startNextUpload();
                                                }
                                            }

                                            @Override
                                            public void onFailure(ApiResult apiResult) {
                                                if (PrefHandlerSec.getInstance().getcontains("Uploades_Data", "")) {
                                                    Array_UploadManagerUploadingModel uploadManagerUploadingModel = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                                                    UploadManagerUploadingModel modelItem = uploadManagerUploadingModel.getmListItems_Uploading().get(uploadInfo.uploadId);
                                                    // A failed metadata POST leaves the entry in place
                                                    // as Retry; startNextUpload acts only on Start and
                                                    // Queue, so it does not pick this entry up again.
                                                    modelItem.setStatus(Enums.Upload.Retry);
                                                    PrefHandlerSec.getInstance().setPreference("Uploades_Data", gson.toJson(uploadManagerUploadingModel));
                                                    EventBus.getDefault().post(new UploadManagerService_UploadManagerUploading(false, AppUtils.bodyToString((Object) apiResult.body)));
                                                    startNextUpload();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }else{
                            // Reached when code is 200 but data.result is not 1; the user is told,
                            // and the entry's status is left as it was.
                            AppUtils.showToast(getString(R.string.file_is_not_sended_correctly));
                        }
                    }
                }catch (Exception e){
                    getApplicationContext();
                    AppUtils.logException(e);
                }
                break;
            case STATE_FAILED:
                // A failed upload is marked Stop if it is still listed, and the queue moves on
                // whether or not the key was found.
                if(PrefHandlerSec.getInstance().getcontains("Uploades_Data","")){
                    Array_UploadManagerUploadingModel uploadManagerUploadingModel = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                    if(uploadManagerUploadingModel.getmListItems_Uploading().containsKey(key)){
                        UploadManagerUploadingModel modelItem = uploadManagerUploadingModel.getmListItems_Uploading().get(key);
                        modelItem.setStatus(Enums.Upload.Stop);
                        PrefHandlerSec.getInstance().setPreference("Uploades_Data", gson.toJson(uploadManagerUploadingModel));
                        EventBus.getDefault().post(new UploadManagerService_UploadManagerUploading(false, AppUtils.bodyToString((Object) null)));
                    }
                    startNextUpload();
                }
                break;
        }
    }

    // Starts the next queued upload; stops the service when nothing is running or queued.
    final void startNextUpload() {
        // Stays true when no stored queue exists or when no entry is Start or Queue, and in that
        // case the service stops at the end.
        boolean isStop = true;
        if(PrefHandlerSec.getInstance().getcontains("Uploades_Data","")){
            Array_UploadManagerUploadingModel uploadManagerUploadingModel = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
            for (final String key : uploadManagerUploadingModel.getmListItems_Uploading().keySet()) {
                // An entry in Start means an upload is already running, so the scan ends without
                // starting another.
                if ((uploadManagerUploadingModel.getmListItems_Uploading().get(key)).getStatus() == Enums.Upload.Start) {
                    isStop = false;
                    break;
                }else if((uploadManagerUploadingModel.getmListItems_Uploading().get(key)).getStatus() == Enums.Upload.Queue){
                    isStop=false;
                    ApiRequester.getInstance().request(AppConfig.createSignVideoUrl, ApiRequester.GET, new ResponseCallback() {
                        @Override
                        public void onSuccess(ApiResult apiResult) {
                            try {
                                // Expects the url and key under data.video in the response body;
                                // if either is missing, the exception is logged and the entry
                                // stays Queue.
                                JSONObject jsonObject = new JSONObject(AppUtils.bodyToString((Object) apiResult.body)).getJSONObject("data").getJSONObject("video");
                                Array_UploadManagerUploadingModel uploadManagerUploadingModel = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                                if(uploadManagerUploadingModel.getmListItems_Uploading().containsKey(key)) {
                                    UploadManagerUploadingModel modelItem = uploadManagerUploadingModel.getmListItems_Uploading().get(key);
                                    modelItem.setURI(jsonObject.getString("url"));
                                    modelItem.setKEY(jsonObject.getString("key"));
                                    modelItem.setStatus(Enums.Upload.Start);
                                    // AppUtils.startUpload returns the upload id, which is stored
                                    // on the entry and reused as its new map key.
                                    modelItem.setId(AppUtils.startUpload(getApplicationContext(), modelItem.getVIDEOPATH(), modelItem.getURI(), modelItem.getKEY(), true, false));
                                    modelItem.setCurrentTimeMillis(System.currentTimeMillis());
                                    // Re-keying makes later UploadLibraryModel events match: an
                                    // entry queued under "q1" whose upload gets id "u7" moves to
                                    // key "u7".
                                    uploadManagerUploadingModel.getmListItems_Uploading().remove(key);
                                    uploadManagerUploadingModel.getmListItems_Uploading().put(modelItem.getId(), modelItem);
                                    // Preferences are written only after every field is set, so an
                                    // exception thrown earlier in this block leaves the stored
                                    // entry untouched.
                                    PrefHandlerSec.getInstance().setPreference("Uploades_Data", gson.toJson(uploadManagerUploadingModel));
                                    EventBus.getDefault().post(new UploadManagerService_UploadManagerUploading(false, AppUtils.bodyToString((Object) null)));
                                }
                            }catch (Exception e){
                                getApplicationContext();
                                AppUtils.logException(e);
                            }
                        }

                        @Override
                        public void onFailure(ApiResult apiResult) {
                            // A failed request marks the entry Stop and notifies listeners, but it
                            // neither starts another item nor stops the service.
                            Array_UploadManagerUploadingModel uploadManagerUploadingModel = gson.fromJson(PrefHandlerSec.getInstance().getString("Uploades_Data", ""), Array_UploadManagerUploadingModel.class);
                            if(uploadManagerUploadingModel.getmListItems_Uploading().containsKey(key)){
                                UploadManagerUploadingModel modelItem = uploadManagerUploadingModel.getmListItems_Uploading().get(key);
                                modelItem.setStatus(Enums.Upload.Stop);
                                PrefHandlerSec.getInstance().setPreference("Uploades_Data", gson.toJson(uploadManagerUploadingModel));
                                EventBus.getDefault().post(new UploadManagerService_UploadManagerUploading(false,AppUtils.bodyToString((Object) apiResult.body)));
                            }
                        }
                    });
                    // Only one Queue entry is started per call; the next one waits until an event
                    // handler calls this method again.
                    break;
                }
            }
        }
        if (isStop) {
            // Stops the service only when the scan found nothing running or queued; otherwise the
            // service keeps running to receive further upload events.
            stopSelf();
        }
    }
}
