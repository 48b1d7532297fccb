/*
 * Downloads queued HLS videos one after another into the app's external movies folder, with
 * progress kept in a JSON list stored under the "Download_Data" preference. For the entry marked
 * Start it fetches the playlist, writes a local copy, then fetches each listed .ts segment into
 * the same folder. Whenever the overall whole-number percent changes, it saves status, size and
 * percent back to the stored list and posts an EventBus update. After each download it re-reads
 * the list and moves to the first Queue entry, stopping when none is left. The static running flag
 * is checked between steps, so clearing it ends the work at the next check.
 */
package org.cyvoza.vidanama.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.acra.ACRA;
import org.greenrobot.eventbus.EventBus;
import org.cyvoza.vidanama.App;
import org.cyvoza.vidanama.EventBusModel.DownloadManagerService_UpdateData;
import org.cyvoza.vidanama.model.DownloadManagerList;
import org.cyvoza.vidanama.model.DownloadManagerModel;
import org.cyvoza.vidanama.utils.Enums;
import org.cyvoza.vidanama.utils.PrefHandlerSec;

import unnamed.AppUtils;

public class DownloadManagerService extends IntentService {

    /**
     * Set true on construction and when a queued entry is picked, false in onDestroy or when
     * nothing is queued; being public and static, it can be read or cleared from outside this
     * instance.
     */
    public static boolean running;
    /**
     * Segment URL being fetched, attached to error reports when a segment fails.
     */
    private String currentUrl;

    public DownloadManagerService() {
        super("John Doe");
        running = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag here also ends the download loop at its next check.
        running = false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Gson gson = new Gson();
        // Index of the entry being downloaded, or -1 while the Start entry is still being searched
        // for.
        int select = -1;
        DownloadManagerList downloadManagers = gson.fromJson(PrefHandlerSec.getInstance().getString("Download_Data", ""), DownloadManagerList.class);
        // i advances only during the search; once select is set, each pass uses it, and after a
        // download i and select are reset for the next queued entry.
        for (int i = 0; running; ) {

            // Each pass of the search skips one entry not in Start status until the first Start
            // entry is found.
            if (i < downloadManagers.getData().size() && select == -1) {
                if (downloadManagers.getData().get(i).getVideo_status() == Enums.Download.Start) {
                    select = i;
                } else {
                    i += 1;
                    continue;
                }
            } else
                i = select;

            try {
                URL url = new URL(downloadManagers.getData().get(i).getVideo_url_selected());
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(url.openStream()));
                String inputLine;
                List<String> playlistlines = new ArrayList<>();
                int TsSize = 0;
                // Every line is kept for the local playlist, but only lines naming a .ts file that
                // are not # tags count as segments; a playlist with three such lines among its
                // tags gives TsSize 3.
                while ((inputLine = in.readLine()) != null) {
                    if (inputLine.contains(".ts") && !inputLine.startsWith("#")) {
                        TsSize += 1;
                    }
                    playlistlines.add(inputLine);
                }
                in.close();
                File movieFolder = App.appContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                if (!movieFolder.exists())
                    movieFolder.mkdirs();

                downloadManagers.getData().get(i).setRoot_path(movieFolder.getPath());
                File folder = new File(movieFolder.getPath() + "/" + downloadManagers.getData().get(i).getID());
                if (!folder.exists()) {
                    folder.mkdir();
                    // When a new entry folder is made, .nomedia is created in the movies folder
                    // itself, so media scanners skip these files.
                    File noMedia = new File(movieFolder.getPath(), ".nomedia");
                    noMedia.createNewFile();
                }
                downloadManagers.getData().get(i).setDestination_path(folder.getPath());

                String HLS_Name = "hls.m3u8";
                // The playlist is copied unchanged into the entry folder before any segment is
                // fetched.
                writePlaylist(folder, playlistlines, HLS_Name);
                downloadManagers.getData().get(i).setVideo_Url_Local(folder.getPath() + "/" + HLS_Name);

                if (running) {

                    // The stored list is read afresh and only entries with this ID are replaced,
                    // so other stored changes are kept; this save also stores the Start status set
                    // for a newly picked queued entry.
                    DownloadManagerList data = gson.fromJson(PrefHandlerSec.getInstance().getString("Download_Data", ""), DownloadManagerList.class);
                    for (int di = 0; di < data.getData().size(); di++) {
                        if (data.getData().get(di).getID().equals(downloadManagers.getData().get(i).getID())) {
                            data.getData().set(di, downloadManagers.getData().get(i));
                        }
                    }

                    PrefHandlerSec.getInstance().setPreference("Download_Data", gson.toJson(data));
                    EventBus.getDefault().post(new DownloadManagerService_UpdateData());

                    // Totals for finished segments: bytes, the percent they add up to, the overall
                    // percents already reported, and the segments still to finish.
                    long cTsTotalDowanload = 0;
                    Set<Integer> cPercentGlobalCollection = new HashSet<>();
                    float cPercentGlobal = 0;
                    int tsLeft = TsSize;
                    for (int x = 0; x < playlistlines.size() && running; x++) {

                        String line = playlistlines.get(x);
                        if (!line.startsWith("#") && line.contains(".ts")) {
                            // A query after .ts is dropped from the file name, so "seg1.ts?t=5" is
                            // saved as seg1.ts.
                            String tsName = line.contains(".ts?") ? line.substring(0, line.indexOf("?")) : line;
                            File tsFile = new File(folder, tsName);
                            // Lines that resolve outside the entry folder, such as "../x.ts", are
                            // skipped.
                            if (!isInsideFolder(folder, tsFile))
                                continue;
                            if (!tsFile.exists())
                                tsFile.createNewFile();

                            try {
                                URL tsURL = new URL(downloadManagers.getData().get(i).getVideo_url_selected().replaceAll("([^\\/])+$", line));
                                URLConnection connection = tsURL.openConnection();
                                int tsSize = connection.getContentLength();

                                currentUrl = tsURL.toString();

                                DataInputStream reader = new DataInputStream(connection.getInputStream());
                                // A segment sent without a length (-1, as in a chunked answer) is
                                // read in 8 KB steps.
                                byte[] buffer = new byte[tsSize > 0 ? tsSize : 8192];

                                DataOutputStream writer = new DataOutputStream(new FileOutputStream(tsFile));
                                long cTsDownload = 0;
                                Float cPercentLocal = 0f;
                                // Lets each whole percent of this segment be handled once.
                                Set<Float> cPercentLocalCollection = new HashSet<>();
                                while (true) {
                                    int read = reader.read(buffer);
                                    if (!(read != -1 && running))
                                        break;

                                    cTsDownload += read;
                                    // whole-number percent of the current segment; one without a
                                    // length counts as whole once it has bytes
                                    Float percent = (float) ((100 * cTsDownload) / (tsSize > 0 ? tsSize : cTsDownload));
                                    if (cPercentLocalCollection.add(percent)) {
                                        // This segment's share of the whole: with 4 segments, 50%
                                        // of the second gives 12.5, and with 25 from the first the
                                        // reported value is ceil(37.5) = 38.
                                        cPercentLocal = percent / TsSize;
                                        // 100 only when the last segment is whole: the rounded-up sum
                                        // of the shares stops at 99, as with more than 100 segments it
                                        // gets there while segments are still missing
                                        int finalPercent = tsLeft == 1 && percent == 100 ? 100 : (int) Math.min(99, Math.ceil(cPercentLocal + cPercentGlobal));
                                        // Storage is written and the event posted only when the
                                        // overall percent changes, so segment percents that round
                                        // to the same value cause one save.
                                        if (cPercentGlobalCollection.add(finalPercent)) {
                                            if (running) {
                                                downloadManagers.getData().get(i).setFolder_size(AppUtils.formatSize(cTsTotalDowanload + cTsDownload, Locale.US));
                                                if (finalPercent == 100) {
                                                    downloadManagers.getData().get(i).setVideo_status(Enums.Download.End);
                                                }
                                                downloadManagers.getData().get(i).setDownload_percent(finalPercent);

                                                // Same read-and-replace by ID as before the
                                                // segments, so entries stored meanwhile are kept.
                                                DownloadManagerList target = gson.fromJson(PrefHandlerSec.getInstance().getString("Download_Data", ""), DownloadManagerList.class);
                                                for (int g = 0; g < target.getData().size(); g++) {
                                                    if (target.getData().get(g).getID().equals(downloadManagers.getData().get(i).getID())) {
                                                        target.getData().set(g, downloadManagers.getData().get(i));
                                                    }
                                                }

                                                PrefHandlerSec.getInstance().setPreference("Download_Data", gson.toJson(target));
                                                EventBus.getDefault().post(new DownloadManagerService_UpdateData());
                                            } else
                                                break;
                                        }
                                    }
                                    // When the progress check finds running cleared, the break
                                    // comes first and the chunk is not written.
                                    writer.write(buffer, 0, read);
                                }
                                writer.flush();

                                writer.close();
                                reader.close();

                                // A segment's share and bytes count once its loop ends, including
                                // when running was cleared; a segment that threw adds neither.
                                cPercentGlobal += cPercentLocal;
                                cTsTotalDowanload += cTsDownload;
                                tsLeft--;
                            } catch (IOException e) {
                                AppUtils.log("no space left on device.");
                                // The download can't be whole without this segment, and the next
                                // queued one starts.
                                stopFailed(gson, downloadManagers.getData().get(i).getID());
                                break;
                            } catch (Exception e) {
                                // Other segment errors are reported with the segment's URL, and
                                // the loop goes on to the next segment.
                                ACRA.getErrorReporter().putCustomData("URL_Ts", currentUrl);
                                Context context = App.appContext;
                                AppUtils.logException(e);
                            }
                        }
                    }
                } else {
                    // running was cleared after the playlist was written; nothing more is saved
                    // and the service returns.
                    return;
                }
            } catch (IOException e) {
                // The playlist could not be read, or the download's folder not prepared.
                AppUtils.logException(e, new boolean[]{false});
                stopFailed(gson, downloadManagers.getData().get(i).getID());
            } catch (Exception e) {
                Context context = App.appContext;
                AppUtils.logException(e, new boolean[]{false});
            }

            // Re-read after every download, so stored statuses, including a Stop from stopFailed,
            // decide what comes next.
            downloadManagers = gson.fromJson(PrefHandlerSec.getInstance().getString("Download_Data", ""), DownloadManagerList.class);

            // start the next queued download, if any
            if (downloadManagers != null && downloadManagers.getData().size() > 0) {
                boolean finish = true;
                for (int f = 0; f < downloadManagers.getData().size(); f++) {
                    if (downloadManagers.getData().get(f).getVideo_status() == Enums.Download.Queue) {
                        finish = false;
                        i = f;
                        select = -1;
                        // Start is set only in memory here; the search at the loop's top finds it,
                        // and the save before the segments stores it.
                        downloadManagers.getData().get(f).setVideo_status(Enums.Download.Start);
                        running = true;
                        break;
                    }
                }
                // With no Queue entry left, the loop ends at its next check.
                if (finish)
                    running = false;
            } else {
                running = false;
                break;
            }
        }
    }

    /** A failed download is stopped, so the list offers to download it again. */
    private static void stopFailed(Gson gson, String id) {
        // Every stored entry with the ID is marked Stop, then listeners are told to refresh.
        DownloadManagerList stopped = gson.fromJson(PrefHandlerSec.getInstance().getString("Download_Data", ""), DownloadManagerList.class);
        for (DownloadManagerModel entry : stopped.getData())
            if (entry.getID().equals(id))
                entry.setVideo_status(Enums.Download.Stop);
        PrefHandlerSec.getInstance().setPreference("Download_Data", gson.toJson(stopped));
        EventBus.getDefault().post(new DownloadManagerService_UpdateData());
    }

    /**
     * Canonical paths resolve ".." and links; the trailing separator keeps /m/123/x.ts from
     * passing as inside /m/12.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Runs only when Path is a directory; an existing file is overwritten, each line ends with a
     * newline, and errors are logged, not thrown, so the caller goes on even if nothing was
     * written.
     */
    private static void writePlaylist(File Path, List<String> PlaylistFile, String M3U_Name) {
        try {
            if (Path.isDirectory()) {
                File file = new File(Path, M3U_Name);
                if (!file.exists())
                    file.createNewFile();

                FileWriter fileWriter = new FileWriter(file);
                for (int i = 0; i < PlaylistFile.size(); i++) {
                    String line = PlaylistFile.get(i);
                    fileWriter.append(line + "\n");
                }
                fileWriter.flush();

                fileWriter.close();

            }
        } catch (Exception e) {
            Context context = App.appContext;
            AppUtils.logException(e);
        }
    }
}
