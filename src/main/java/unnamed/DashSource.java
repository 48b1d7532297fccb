/*
 * Supplies a DASH source to a PlayerSession. prepare starts a single manifest load, and the nested
 * callback takes over from there. For a live manifest with a UTC timing element, the callback
 * first works out a server clock offset. It then builds video, audio and text renderers for the
 * first period and hands them to the session. A DRM session is created when any typed adaptation
 * set carries content protection. release sets a cancel flag, so later load or timing callbacks
 * are dropped.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.text.ParseException;

public final class DashSource implements PlayerSession.SourceFactory {

    private final Context context;
    private final String url;
    private final String userAgent;
    private final int type;
    /**
     * Fixed to true by the constructor; each ManifestCallback copies it and passes it into the
     * video track selector options.
     */
    private final boolean secure;
    private final DrmConfig drmConfig;
    /**
     * Callback of the latest prepare call; a new prepare overwrites it, and release cancels it and
     * drops the reference.
     */
    private ManifestCallback activeLoader;

    public DashSource(Context context, String userAgent, String url,
                      DrmConfig drmConfig, int type) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.drmConfig = drmConfig;
        this.type = type;
        this.secure = true;
    }

    @Override
    public final void prepare(PlayerSession callback) {
        // A fresh callback builds its own manifest loader and data source factory, so each prepare
        // starts from an unloaded state.
        activeLoader = new ManifestCallback(context, userAgent, url, drmConfig, type, secure, callback);
        // The load result comes back to activeLoader through onManifestLoaded or onLoadError; the
        // session's event handler looper is handed to the loader.
        activeLoader.manifestLoader.singleLoad(callback.eventHandler.getLooper(), activeLoader);
    }

    @Override
    public final void release() {
        if (activeLoader != null) {
            activeLoader.cancel();
            activeLoader = null;
        }
    }

    /**
     * Listens for the manifest loader to finish loading the media manifest.
     */
    static final class ManifestCallback implements ManifestLoader.ManifestLoadListener, UtcTimingResolver.UtcTimingListener {

        /**
         * Shared with every ChunkSource built in buildRenderers, so all tracks read from this same
         * loader.
         */
        final ManifestLoader<DashManifest> manifestLoader;
        final PlayerSession callback;
        /**
         * Null until onManifestLoaded stores it; buildRenderers reads it, so renderers are only
         * built after a successful load.
         */
        private DashManifest manifest;
        private final String userAgent;
        private final int renderMode;
        final private boolean secure;
        /**
         * Stays 0 unless onClockOffset runs; the same value goes to the video, audio and text
         * chunk sources.
         */
        private long clockOffset;
        private final DataSourceFactory dataSourceFactory;
        /**
         * Set by cancel; every listener method returns early when it is true, so a released source
         * reports nothing further to the session.
         */
        boolean canceled;
        private final DrmConfig drmConfig;
        private final Context context;

        public ManifestCallback(Context context, String userAgent, String url, DrmConfig drmConfig, int renderMode, boolean secure, PlayerSession callback) {
            this.context = context;
            this.userAgent = userAgent;
            this.drmConfig = drmConfig;
            this.renderMode = renderMode;
            this.secure = secure;
            this.callback = callback;
            ManifestParser parser = new ManifestParser();
            // One data source factory serves both the manifest load and any HTTP clock lookup.
            this.dataSourceFactory = new DefaultDataSource(context, userAgent);
            this.manifestLoader = new ManifestLoader<>(url, dataSourceFactory, parser);
        }

        @Override
        public final void onManifestLoaded(Object result) {
            DashManifest loaded = (DashManifest) result;
            if (canceled) {
                return;
            }
            manifest = loaded;
            // Only live manifests carrying a timing element wait for clock resolution; static
            // manifests, or live ones without the element, build renderers at once with
            // clockOffset 0.
            if (manifest.dynamic && manifest.utcTiming != null) { // Dynamic = true
                // Resolve the server clock offset before building the renderers
                UtcTimingResolver resolver = new UtcTimingResolver(
                        dataSourceFactory, manifest.utcTiming, manifestLoader.manifestLoadCompleteTimestamp, this);
                // The scheme URI chooses how the time is obtained: the direct scheme carries it in
                // the element value, while the http schemes fetch it through resolveHttp with a
                // parser for the response format.
                String scheme = resolver.timingElement.schemeIdUri;
                if (Util.areEqual(scheme, "urn:mpeg:dash:utc:direct:2012")) {
                    try {
                        // The offset is the parsed server time minus timingElementElapsedRealtime;
                        // for example 5000000 and 1200000 give 3800000.
                        long offset = Util.parseXsDateTime(resolver.timingElement.value) - resolver.timingElementElapsedRealtime;
                        resolver.callback.onClockOffset(offset);
                    } catch (ParseException e) {
                        new ParserException(e);
                        // A value that fails to parse goes down the timing error path; when that
                        // listener is this callback, onUtcTimingError still builds renderers with
                        // clockOffset left at 0.
                        resolver.callback.onUtcTimingError(resolver.timingElement);
                    }
                } else if (Util.areEqual(scheme, "urn:mpeg:dash:utc:http-iso:2014")) {
                    // The http-iso scheme fetches the time over HTTP and uses the ISO 8601 parser
                    // on the response.
                    resolver.resolveHttp(new UtcTimingResolver.Iso8601Parser((byte) 0));
                } else if (!Util.areEqual(scheme, "urn:mpeg:dash:utc:http-xsdate:2012")
                        && !Util.areEqual(scheme, "urn:mpeg:dash:utc:http-xsdate:2014")) {
                    new IOException("Unsupported utc timing scheme");
                    // Schemes other than the four recognised ones take the same error path as a
                    // parse failure, so playback can still start without an offset.
                    resolver.callback.onUtcTimingError(resolver.timingElement);
                } else {
                    // Both years of the xsdate scheme share the xs:dateTime parser.
                    resolver.resolveHttp(new UtcTimingResolver.XsDateTimeParser((byte) 0));
                }
            } else {
                buildRenderers();
            }
        }

        @Override
        public final void onLoadError(IOException e) {
            if (canceled) {
                return;
            }
            // A manifest load failure goes to the session as a renderer error, and no renderers
            // are built.
            callback.onRenderersError(e);
        }

        @Override
        public final void onClockOffset(long offset) {
            if (canceled) {
                return;
            }
            // Must be stored before buildRenderers, which hands clockOffset to each chunk source.
            clockOffset = offset;
            buildRenderers();
        }

        @Override
        public final void onUtcTimingError(UtcTimingElement element) {
            if (canceled) {
                return;
            }
            // A timing failure is not fatal: renderers are built with whatever clockOffset holds,
            // which is 0 unless it was set earlier.
            buildRenderers();
        }

        private void cancel() {
            // Only sets the flag; a load or timing request already under way carries on, and its
            // result is ignored.
            canceled = true;
        }

        private void buildRenderers() {
            // Only the first period's adaptation sets are inspected and built.
            Period period = manifest.getPeriod(/* period index */ 0);

            Handler mainHandler = callback.eventHandler;
            BufferAllocator bufferAllocator = new BufferAllocator();
            // One pool backs all three sample sources.
            BufferPool bufferPool = new BufferPool(bufferAllocator);
            // Reports to the session on the main handler; each track's data source is given this
            // dispatcher.
            EventDispatcher eventDispatcher = new EventDispatcher(mainHandler, callback);
            DrmSession drmSession = null;

            // Stays false without DRM; with DRM it becomes true for any security level other than
            // L1.
            boolean filterHdContent = false;

            boolean drmPresent = false;
            for (int i = 0; i < period.adaptationSets.size(); i++) {
                AdaptationSet set = period.adaptationSets.get(i);
                // Sets of type -1 are skipped; protection on any other set is enough to require
                // DRM.
                if (set.type != -1) {
                    drmPresent |= set.hasContentProtection();
                }
            }
            if (drmPresent) {
                // Protected content below API 18 fails with a DrmSessionException, and no
                // renderers reach the session.
                if (Util.SDK_INT < 18) {
                    callback.onRenderersError(new DrmSessionException());
                    return;
                } else {
                    try {
                        // Created on the session's playback looper; a failure is reported and
                        // stops renderer building.
                        drmSession = DrmSession.newWidevineInstance(callback.getPlaybackLooper(), drmConfig, callback.eventHandler, callback);
                        String securityLevel = drmSession.mediaDrm.getPropertyString("securityLevel");
                        int level = securityLevelToInt(securityLevel);
                        // "L1" gives 1 and keeps HD; "L3" gives 3 and an unknown string gives -1,
                        // and both of those set the HD filter.
                        filterHdContent = level != 1;
                    } catch (DrmSessionException e) {
                        callback.onRenderersError(e);
                        return;
                    }
                }
            }

            // Build video renderers
            DefaultDataSource videoDataSource = new DefaultDataSource(context, eventDispatcher, userAgent);
            // The first TrackSelectorOptions value and the last constructor argument are 0 here, 1
            // for audio and 2 for text, matching each renderer's slot in the array below. Only
            // video gets a FormatEvaluator builder.
            ChunkSource videoChunkSource = new ChunkSource(manifestLoader,
                    new TrackSelectorOptions(0, context, true, filterHdContent, secure),
                    videoDataSource,
                    new FormatEvaluator.Builder(eventDispatcher),
                    clockOffset, mainHandler, callback, 0);
            // Each track type passes its own size to SampleSource while drawing from the shared
            // pool; video's is the largest and text's the smallest.
            SampleSource videoSource = new SampleSource(
                    videoChunkSource, bufferPool, 13107200, mainHandler, callback, 0);
            // drmSession is null for unprotected content; renderMode comes from the caller's
            // stretching setting.
            VideoRenderer videoRenderer = new VideoRenderer(context, videoSource, PlaybackPolicy.DEFAULT, renderMode, drmSession, true, mainHandler, callback);

            // Build audio renderers
            DefaultDataSource audioDataSource = new DefaultDataSource(context, eventDispatcher, userAgent);
            // Audio and text pass null where video passes a FormatEvaluator builder, and they get
            // no context, HD filtering or secure flag.
            ChunkSource audioChunkSource = new ChunkSource(manifestLoader,
                    new TrackSelectorOptions(1, null, false, false, false),
                    audioDataSource, null, clockOffset, mainHandler, callback, 1);
            SampleSource audioSource = new SampleSource(
                    audioChunkSource, bufferPool, 3538944, mainHandler, callback, 1);
            // Audio shares the same DRM session as video.
            AudioRenderer audioRenderer = new AudioRenderer(audioSource, PlaybackPolicy.DEFAULT, drmSession, mainHandler, callback,
                    DrmManager.fromContext(context));

            // Build text renderers
            DefaultDataSource textDataSource = new DefaultDataSource(context, eventDispatcher, userAgent);
            ChunkSource textChunkSource = new ChunkSource(manifestLoader,
                    new TrackSelectorOptions(2, null, false, false, false),
                    textDataSource, null, clockOffset, mainHandler, callback, 2);
            SampleSource textSource = new SampleSource(
                    textChunkSource, bufferPool, 131072, mainHandler, callback, 2);
            TextRenderer textRenderer = new TextRenderer(textSource, callback, mainHandler.getLooper());

            // Slots: 0 video, 1 audio, 2 text; the last slot stays empty
            TrackRenderer[] renderers = new TrackRenderer[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;
            // The array is handed over only after every renderer exists, so the session never sees
            // a partial set.
            callback.onRenderers(renderers, eventDispatcher);
        }

        /**
         * Maps the DRM property string: "L1" to 1, "L3" to 3, and anything else, such as "L2", to
         * -1.
         */
        private int securityLevelToInt(String securityLevel) {
            if (securityLevel.equals("L1")) {
                return 1;
            } else if (securityLevel.equals("L3")) {
                return 3;
            } else {
                return -1;
            }
        }

    }

}
