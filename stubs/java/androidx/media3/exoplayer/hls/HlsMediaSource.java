package androidx.media3.exoplayer.hls;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.UriUtil;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.Allocator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replaces HlsMediaSource of androidx.media3:media3-exoplayer-hls, which is not served here.
 * Plays an HLS stream by reading its playlist (the first variant of a master playlist) and playing
 * the listed media segments one after another as progressive sources.
 */
public final class HlsMediaSource extends CompositeMediaSource<Void> {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(mediaItem, dataSourceFactory);
        }
    }

    private static final String VARIANT_TAG = "#EXT-X-STREAM-INF";

    private final MediaItem mediaItem;
    private final DataSource.Factory dataSourceFactory;
    @Nullable
    private ExecutorService loader;
    @Nullable
    private MediaSource segments;
    @Nullable
    private IOException loadError;

    private HlsMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        // The playlist is read off the playback thread; the segments are prepared back on it.
        Handler playbackHandler = Util.createHandlerForCurrentLooper();
        ExecutorService playlistLoader = Executors.newSingleThreadExecutor();
        loader = playlistLoader;
        Uri playlistUri = mediaItem.localConfiguration.uri;
        playlistLoader.execute(() -> {
            try {
                List<Uri> segmentUris = readSegmentUris(playlistUri);
                playbackHandler.post(() -> onSegmentsRead(playlistLoader, segmentUris));
            } catch (IOException e) {
                playbackHandler.post(() -> loadError = e);
            }
        });
    }

    private void onSegmentsRead(ExecutorService playlistLoader, List<Uri> segmentUris) {
        if (loader != playlistLoader) {
            // Released while the playlist was read.
            return;
        }
        ProgressiveMediaSource.Factory segmentFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        MediaSource[] segmentSources = new MediaSource[segmentUris.size()];
        for (int i = 0; i < segmentSources.length; i++) {
            segmentSources[i] = segmentFactory.createMediaSource(MediaItem.fromUri(segmentUris.get(i)));
        }
        segments = new ConcatenatingMediaSource(segmentSources);
        prepareChildSource(null, segments);
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (loadError != null) {
            throw loadError;
        }
        super.maybeThrowSourceInfoRefreshError();
    }

    @Override
    protected void onChildSourceInfoRefreshed(Void childSourceId, MediaSource mediaSource, Timeline newTimeline) {
        refreshSourceInfo(newTimeline);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return segments.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        segments.releasePeriod(mediaPeriod);
    }

    @Override
    protected void releaseSourceInternal() {
        super.releaseSourceInternal();
        if (loader != null) {
            loader.shutdownNow();
            loader = null;
        }
        segments = null;
        loadError = null;
    }

    /**
     * Media segment URIs of the playlist, resolved against it; a master playlist is followed to
     * its first variant.
     */
    private List<Uri> readSegmentUris(Uri playlistUri) throws IOException {
        List<Uri> segmentUris = new ArrayList<>();
        boolean variantFollows = false;
        for (String line : readLines(playlistUri)) {
            if (line.startsWith(VARIANT_TAG)) {
                variantFollows = true;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                Uri uri = UriUtil.resolveToUri(playlistUri.toString(), line);
                if (variantFollows) {
                    return readSegmentUris(uri);
                }
                segmentUris.add(uri);
            }
        }
        if (segmentUris.isEmpty()) {
            throw new IOException("No media segments in playlist " + playlistUri);
        }
        return segmentUris;
    }

    private List<String> readLines(Uri uri) throws IOException {
        List<String> lines = new ArrayList<>();
        DataSourceInputStream input = new DataSourceInputStream(dataSourceFactory.createDataSource(), new DataSpec(uri));
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        }
        return lines;
    }
}
