package tv.caldelio.threeready.ui.modular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import tv.caldelio.threeready.BackendRule;
import tv.caldelio.lib.di.Components;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleType;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.translation.Translator;
import tv.caldelio.threeready.start.Start;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery.GalleryAdapter;
import tv.caldelio.threeready.ui.modular.presenter.module.stripe.gallery.GalleryViewPager;
import tv.caldelio.threeready.ui.modular.view.ModularPageView;

/**
 * The home page and every menu page show their modules (gallery, stripes, collections,
 * editorial, repeater, sub menu) with cards; the gallery pages back round its items; a stripe title
 * with more items opens its collection.
 */
@RunWith(RobolectricTestRunner.class)
public class ModularPagesTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void menuPagesShowTheirModulesFilledAndViewAllOpensTheCollection() throws Exception {
        Start.launch();
        Start.signIn("user", "pass");
        // The home page fills its modules as their data arrives; the gallery shows once its own data is in.
        waitForModulesLoaded();
        Start.waitFor("gallery_title", 20000);

        // The gallery's arrows page back as they page on, round past its first item.
        Start.tap("gallery_rotation_play_pause");
        GalleryViewPager gallery = (GalleryViewPager) Start.find("gallery_view_pager");
        int items = ((GalleryAdapter<?>) gallery.getAdapter()).getItemCount();
        for (int i = 0; i <= items; i++) {
            int page = gallery.getCurrentItem();
            Start.tap("gallery_pagination_previous");
            Start.runFor(700);
            assertEquals(page - 1, gallery.getCurrentItem());
        }

        ModularPageView home = (ModularPageView) Start.find("modular_page");
        assertEquals(home.getPageConfig().getModules().size(), home.getObjectAdapter().size());
        Set<String> texts = showsItsModulesFilled(home);
        // The gallery's first cover, a card of the series stripe and a row of the genre repeater; the mixed
        // stripes draw each item with the card of its type (movies portrait, series with their episode card).
        assertTrue(texts.toString(), texts.containsAll(List.of("Frost Line", "North Station", "Documentary",
                "#movie_a1_portrait_cover", "#series_episode_cover")));

        Start.tap("TV");
        Start.runFor(2000);
        Start.find(Components.get(Translator.class).get("MENU_TV_GUIDE"));
        showsItsModulesFilled((ModularPageView) Start.find("modular_page"));

        Start.tap("Series");
        Start.runFor(2000);
        texts = showsItsModulesFilled((ModularPageView) Start.find("modular_page"));
        assertTrue(texts.toString(), texts.containsAll(List.of("North Station", "Garden Year", "Pixel Pals")));

        Start.tap("Movies");
        Start.runFor(2000);
        showsItsModulesFilled((ModularPageView) Start.find("modular_page"));

        // The movies category holds more items than a stripe lists: its title leads to the collection.
        ((ModularPageView) Start.find("modular_page")).scrollToPosition(0);
        Start.runFor(500);
        String newMovies = Components.get(Translator.class).get("MOVIES_NEW");
        Start.find(newMovies).performClick();
        Start.runFor(2000);
        assertEquals(newMovies, ((TextView) Start.find("action_bar_text")).getText().toString());
        RecyclerView collection = (RecyclerView) Start.find("mixed_a1_collection_grid");
        assertEquals(8, collection.getAdapter().getItemCount());
    }

    /**
     * Scrolls the page from top to bottom: every stripe and collection grid on the way holds cards
     * and every stripe's and collection's title is seen. Returns the texts and the #ids seen.
     */
    private static Set<String> showsItsModulesFilled(ModularPageView page) throws InterruptedException {
        Set<String> texts = new LinkedHashSet<>();
        do {
            page.scrollBy(0, 200);
            Start.runFor(300);
            List<View> views = new ArrayList<>();
            Start.collect(page, views);
            for (View view : views) {
                String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
                if (view instanceof TextView) {
                    texts.add(((TextView) view).getText().toString());
                } else if (!id.isEmpty()) {
                    texts.add("#" + id);
                }
                if (id.endsWith("_stripe_grid") || id.endsWith("_collection_grid")) {
                    assertTrue(id + " under " + texts, hasCards((RecyclerView) view));
                }
            }
        } while (page.canScrollVertically(1));
        Translator translator = Components.get(Translator.class);
        for (ModuleConfig module : page.getPageConfig().getModules()) {
            if (module.getType() == ModuleType.Stripe || module.getType() == ModuleType.Collection) {
                assertTrue(module.getTitle() + " in " + texts, texts.contains(translator.get(module.getTitle())));
            }
        }
        return texts;
    }

    /**
     * Lets the app run until no module of the shown page is loading any more: each has its data, or was
     * dropped for having none (a repeater's rows are modules of their own). The app's clock runs slower
     * than the host's on a loaded machine.
     */
    private static void waitForModulesLoaded() throws InterruptedException {
        List<String> loading = List.of();
        for (int i = 0; i < 240; i++) {
            PageConfig page = ((ModularPageView) Start.find("modular_page")).getPageConfig();
            loading = page == null ? List.of("(no page)") : page.getModules().stream()
                    .filter(module -> module.getType() != ModuleType.Repeater && module.isLoading()).map(ModuleConfig::getTitle).collect(Collectors.toList());
            if (loading.isEmpty()) {
                return;
            }
            Start.runFor(250);
        }
        throw new AssertionError("still loading: " + loading);
    }

    /** Cards have a size; an item no card presenter takes is an empty filler. */
    private static boolean hasCards(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getWidth() > 0) {
                return true;
            }
        }
        return false;
    }

}
