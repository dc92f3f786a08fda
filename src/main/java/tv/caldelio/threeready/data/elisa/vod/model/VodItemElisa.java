/*
 * Turns the inherited contents and previewContents lists into variant wrappers, building each list
 * once on first access and reusing it afterwards. It also collects the playback sessions of all
 * variants into one list, tagged as movie or trailer. getPlaybackInfos goes through getVariants
 * and getPreviewVariants, so calling it also triggers their lazy building.
 */
package tv.caldelio.threeready.data.elisa.vod.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.caldelio.threeready.api.streaming.model.OttStreamingSession;
import tv.caldelio.threeready.api.vod.model.VodItem;
import tv.caldelio.threeready.api.vod.model.VodVariant;
import tv.caldelio.threeready.data.elisa.generic.model.ElisaContent;
import tv.caldelio.threeready.data.elisa.home.model.CategoryContent;
import tv.caldelio.threeready.data.elisa.streaming.model.OttStreamingSessionElisa;

/**
 * Model to interact with the vod details api of the elisa backend.
 */
public class VodItemElisa extends VodBaseElisa implements VodItem {

    private List<VodVariantElisa> variants = null;
    private List<VodVariantElisa> previewVariants = null;

    public VodItemElisa(CategoryContent content) {
        super(content);
    }

    @Override
    public List<? extends VodVariant> getVariants() {
        // Built only once, so later changes to contents are not reflected; a null contents list
        // yields an empty list that is cached too.
        if (variants == null) {
            variants = new ArrayList<>();
            if (contents != null) {
                for (ElisaContent content : contents) {
                    variants.add(new VodVariantElisa(content));
                }
            }
        }
        return variants;
    }

    @Override
    public List<? extends VodVariant> getPreviewVariants() {
        if (previewVariants == null) {
            previewVariants = new ArrayList<>();
            if (previewContents != null) {
                for (ElisaContent content : previewContents) {
                    previewVariants.add(new VodVariantElisa(content));
                }
            }
        }
        return previewVariants;
    }

    public List<OttStreamingSessionElisa> getPlaybackInfos() {
        // Rebuilt from scratch on each call so sessions are not added twice; setType below changes
        // the session objects the variants return.
        playbackInfos = new ArrayList<>();

        // Movie playback infos
        for (VodVariant variant : getVariants()) {
            for (OttStreamingSession session : variant.getPlaybackInfos()) {
                // Every session from an Elisa variant must be an OttStreamingSessionElisa,
                // otherwise this cast throws ClassCastException.
                OttStreamingSessionElisa elisaSession = ((OttStreamingSessionElisa) session);
                // Tag session as movie.
                elisaSession.setType(OttStreamingSessionElisa.Type.Movie);
                playbackInfos.add(elisaSession);
            }
        }

        // Preview playback infos
        for (VodVariant variant : getPreviewVariants()) {
            for (OttStreamingSession session : variant.getPlaybackInfos()) {
                OttStreamingSessionElisa elisaSession = ((OttStreamingSessionElisa) session);
                // Tag session as movie preview.
                elisaSession.setType(OttStreamingSessionElisa.Type.Trailer);
                playbackInfos.add(elisaSession);
            }
        }

        return playbackInfos;
    }

    @Override
    public boolean isNew() {
        // New means first available within the last 14 days: an availability 10 days ago is above
        // now minus 14 days, so true; 15 days ago gives false.
        return availability > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14);
    }
}
