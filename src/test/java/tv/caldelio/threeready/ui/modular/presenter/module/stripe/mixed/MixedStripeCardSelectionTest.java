package tv.caldelio.threeready.ui.modular.presenter.module.stripe.mixed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.ConfigHandler;
import tv.caldelio.threeready.api.config.model.Config;
import tv.caldelio.threeready.api.generic.model.Placeholder;
import tv.caldelio.threeready.data.elisa.helper.FileUtils;
import tv.caldelio.threeready.data.elisa.pvr.model.RecordingElisa;
import tv.caldelio.threeready.data.elisa.tv.model.BroadcastElisa;
import tv.caldelio.threeready.data.elisa.vod.model.VodSeriesElisa;
import tv.caldelio.threeready.ui.elisa.MainActivityElisa;
import tv.caldelio.threeready.ui.elisa.generic.ElisaNavigator;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.presenter.card.broadcast.BroadcastA1CardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.broadcast.TvMovieA1LandscapeCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.broadcast.TvMovieA1PortraitCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.placeholder.MixedPlaceholderCardPresenter;
import tv.caldelio.threeready.ui.modular.presenter.card.series.VodSeriesA1CardPresenter;

/**
 * A mixed stripe of the home page draws each item with the card registered for its content type:
 * the types are interfaces, so the item's class is matched against them, and when several match
 * the most specific wins (a recording is also a broadcast, yet a movie recording gets the
 * recording's landscape card, not the broadcast's portrait one).
 */
@RunWith(RobolectricTestRunner.class)
public class MixedStripeCardSelectionTest {

    private static final String MOVIE = programOfType("Movie");
    private static final String EPISODE = programOfType("Series");

    private PresenterSelector cards;

    @Before
    public void setUp() {
        MainActivityElisa activity = Robolectric.buildActivity(MainActivityElisa.class).get();
        Components.registerInstance(new ElisaNavigator(activity));
        Config config = Components.get(ConfigHandler.class).getOfflineConfig().blockingGet();
        Components.registerInstance(config.getApiConfig());
        Components.registerInstance(config.getContentConfig());
        Components.registerInstance(config.getLayoutConfig());
        Components.registerInstance(config.getAppConfig().getLocaleSettings());

        cards = new MixedA1StripeModulePresenter(activity, null).getCardPresenterSelector(null);
    }

    @Test
    public void eachItemGetsTheCardOfItsMostSpecificType() {
        BroadcastElisa movieBroadcast = FileUtils.getGson().fromJson(MOVIE, BroadcastElisa.class);
        RecordingElisa movieRecording = FileUtils.getGson().fromJson(MOVIE, RecordingElisa.class);
        BroadcastElisa episode = FileUtils.getGson().fromJson(EPISODE, BroadcastElisa.class);

        assertEquals(TvMovieA1PortraitCardPresenter.class, cards.getPresenter(movieBroadcast).getClass());
        assertEquals(TvMovieA1LandscapeCardPresenter.class, cards.getPresenter(movieRecording).getClass());
        assertEquals(BroadcastA1CardPresenter.class, cards.getPresenter(episode).getClass());
        assertEquals(VodSeriesA1CardPresenter.class,
                cards.getPresenter(FileUtils.getGson().fromJson("{}", VodSeriesElisa.class)).getClass());
        assertEquals(MixedPlaceholderCardPresenter.class, cards.getPresenter(new Placeholder()).getClass());
        // An item of no registered type has no card.
        assertNull(cards.getPresenter("not content"));
    }

    private static String programOfType(String type) {
        return "{\"Titles\":{\"Title\":[{\"AllGenres\":{\"AllGenre\":"
                + "[{\"href\":\"urn:progtypeCS:" + type + "\"}]}}]}}";
    }
}
