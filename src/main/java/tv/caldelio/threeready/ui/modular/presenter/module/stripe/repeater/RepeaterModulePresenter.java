/*
 * Expands one configured module into one generated module per loaded category and shows them as a
 * nested modular page. onDataSourceLoaded casts each loaded item to MainCategoryItem and wraps the
 * module's sub-module with createModuleConfig, giving it the category's name as title and its id
 * as an IdParam. It appends the wrapper to moduleList. createPage hands the ModularPageView a page
 * whose getModules returns moduleList itself, not a copy. The bind, adapter-update and
 * card-selector hooks are empty or return null, so this presenter draws nothing itself and its
 * content comes only through moduleList.
 */
package tv.caldelio.threeready.ui.modular.presenter.module.stripe.repeater;

import android.content.Context;
import android.os.Parcel;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import tv.caldelio.threeready.api.config.model.ContentConfig;
import tv.caldelio.threeready.api.config.model.LayoutConfig;
import tv.caldelio.threeready.api.config.model.page.MenuItemConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig;
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceMethod;
import tv.caldelio.threeready.api.config.model.page.ModuleDataType;
import tv.caldelio.threeready.api.config.model.page.ModuleItem;
import tv.caldelio.threeready.api.config.model.page.ModuleItemAction;
import tv.caldelio.threeready.api.config.model.page.ModuleItemActionType;
import tv.caldelio.threeready.api.config.model.page.ModuleItemStyle;
import tv.caldelio.threeready.api.config.model.page.ModuleStyle;
import tv.caldelio.threeready.api.config.model.page.ModuleType;
import tv.caldelio.threeready.api.config.model.page.ModuleVariant;
import tv.caldelio.threeready.api.config.model.page.PageConfig;
import tv.caldelio.threeready.api.config.model.page.PageType;
import tv.caldelio.threeready.api.config.model.page.params.IdParam;
import tv.caldelio.threeready.api.modular.model.ModuleDataSource;
import tv.caldelio.threeready.api.user.account.model.MainCategoryItem;
import tv.caldelio.threeready.ui.R;
import tv.caldelio.threeready.ui.generic.adapter.ArrayObjectAdapter;
import tv.caldelio.threeready.ui.generic.presenter.PresenterSelector;
import tv.caldelio.threeready.ui.modular.DataSourceLoader;
import tv.caldelio.threeready.ui.modular.presenter.module.ModulePresenter;
import tv.caldelio.threeready.ui.modular.presenter.module.ModulePresenterSelector;
import tv.caldelio.threeready.ui.modular.view.ModularPageView;

public class RepeaterModulePresenter extends ModulePresenter<RepeaterModulePresenter.ViewHolder> {
    protected static final String TAG = "tv.caldelio.threeready.ui.modular.presenter.module.stripe.repeater.RepeaterModulePresenter";

    /**
     * Shared by every holder this presenter creates. This class only appends to it: each
     * onDataSourceLoaded call adds one wrapper per item, so loading the same data twice lists each
     * category twice.
     */
    protected List<ModuleConfig> moduleList = new ArrayList<>();

    public RepeaterModulePresenter(Context context, DataSourceLoader dataSourceLoader, ModulePresenterSelector modulePresenterSelector) {
        super(context, dataSourceLoader);
    }

    @Override
    public RepeaterModulePresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View mainView = LayoutInflater.from(context)
                .inflate(R.layout.repeater_stripe, parent, false);
        ModularPageView modularPageView = mainView.findViewById(R.id.repeater_stripe_grid);
        // Keeps touches inside the nested page. On every intercept check it asks the parent chain
        // not to intercept, then returns false so that the nested RecyclerView still handles the
        // event normally.
        modularPageView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // In Android, requestDisallowInterceptTouchEvent passes upward through every
                // ancestor, so an outer scrolling list does not take over gestures that start in
                // this page.
                rv.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        // The page is given at creation and reads moduleList directly, so every holder's page
        // lists the same shared modules.
        modularPageView.displayPage(createPage(), false);
        return new RepeaterModulePresenter.ViewHolder(mainView);
    }

    @Override
    public void onBindHolder(RepeaterModulePresenter.ViewHolder viewHolder, ModuleConfig module) {
    }

    @Override
    public void onViewHolderCreated(RepeaterModulePresenter.ViewHolder viewHolder, RecyclerView.RecycledViewPool recycledViewPool) {
    }

    @Override
    public void onDataSourceLoaded(ModuleDataSource dataSource, ArrayObjectAdapter objectAdapter, ModuleConfig moduleConfig) {
        // Every loaded item must be a MainCategoryItem, or the cast throws ClassCastException. For
        // example, categories named A and B with ids 1 and 2 append two wrappers of the
        // sub-module: one titled A carrying IdParam 1, and one titled B carrying IdParam 2.
        for (Object mainCategoryItem : dataSource.getItems()) {
            moduleList.add(createModuleConfig(moduleConfig.getSubModule(), (MainCategoryItem) mainCategoryItem, false));
        }
    }

    /**
     * Returns a live view of originalModule rather than a snapshot: most getters read
     * originalModule on each call. Only the title, the data source id, the items' action modules
     * and the loading flag differ. hideTitle is true only for the nested modules built from item
     * actions.
     */
    protected ModuleConfig createModuleConfig(ModuleConfig originalModule, MainCategoryItem mainCategoryItem, boolean hideTitle) {
        RepeatedModuleConfig moduleConfig = new RepeatedModuleConfig() {

            // The only state the wrapper stores. Every other getter derives its value at call
            // time.
            boolean loading = false;

            @Override
            public String getId() {
                return originalModule.getId();
            }

            @Override
            public String getTitle() {
                // Nested action modules return null here, so they do not repeat the category name
                // that the outer copy already shows.
                if (hideTitle)
                    return null;
                else return mainCategoryItem.getName();
            }

            @Override
            public void setTitle(String title) {
            }

            @Override
            public ModuleType getType() {
                return originalModule.getType();
            }

            @Override
            public ModuleVariant getVariant() {
                return originalModule.getVariant();
            }

            @Override
            public ModuleDataType getDataType() {
                return originalModule.getDataType();
            }

            @Override
            public ModuleDataSourceConfig getDataSource() {
                // Each call builds a new data source config. Method and request range are read
                // from originalModule's data source every time, so that data source must be
                // non-null when these getters run.
                ModuleDataSourceConfig dataSourceConfig = new ModuleDataSourceConfig() {
                    @Override
                    public ModuleDataSourceMethod getMethod() {
                        return originalModule.getDataSource().getMethod();
                    }

                    @Override
                    public Range<Integer> getRequestRange() {
                        return originalModule.getDataSource().getRequestRange();
                    }
                };
                // The category id is what makes the copies differ. Copies for categories 1 and 2
                // share method and range and differ only in this IdParam.
                dataSourceConfig.addParam(new IdParam() {
                    @Override
                    public String getId() {
                        return mainCategoryItem.getId();
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }
                });
                return dataSourceConfig;
            }

            @Override
            public List<? extends ModuleItem> getItems() {
                // A null item list stays null and an empty one gives an empty list. Otherwise each
                // item is wrapped one to one, keeping its order.
                if (originalModule.getItems() == null) {
                    return null;
                }
                List<ModuleItem> items = new ArrayList<>();
                for (ModuleItem roundedItem : originalModule.getItems()) {
                    // Every getter delegates to roundedItem except getModuleAction, which rewraps
                    // the action so that it follows the same category.
                    items.add(new ModuleItem() {
                        @Override
                        public String getId() {
                            return roundedItem.getId();
                        }

                        @Override
                        public String getTitle() {
                            return roundedItem.getTitle();
                        }

                        @Override
                        public ModuleItemStyle getStyle() {
                            return roundedItem.getStyle();
                        }

                        @Override
                        public Integer getPosition() {
                            return roundedItem.getPosition();
                        }

                        @Override
                        public String getPageId() {
                            return roundedItem.getPageId();
                        }

                        @Override
                        public String getShowWhenSubscribed() {
                            return roundedItem.getShowWhenSubscribed();
                        }

                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel dest, int flags) {

                        }

                        @Override
                        public Boolean isTitleLink() {
                            return roundedItem.isTitleLink();
                        }

                        @Override
                        public ModuleItemAction getModuleAction() {
                            // An item without an action has no wrapper. Every getter reads
                            // roundedItem.getModuleAction() when it is called.
                            if (roundedItem.getModuleAction() == null) {
                                return null;
                            }
                            return new ModuleItemAction() {
                                @Override
                                public ModuleItemActionType getActionType() {
                                    return roundedItem.getModuleAction().getActionType();
                                }

                                @Override
                                public String getPageId() {
                                    return roundedItem.getModuleAction().getPageId();
                                }

                                @Override
                                public String getPackageName() {
                                    return roundedItem.getModuleAction().getPackageName();
                                }

                                @Override
                                public String getDeepLink() {
                                    return roundedItem.getModuleAction().getDeepLink();
                                }

                                @Override
                                public String getMenuTabId() {
                                    return roundedItem.getModuleAction().getMenuTabId();
                                }

                                @Override
                                public String getSubpageId() {
                                    return roundedItem.getModuleAction().getSubpageId();
                                }

                                @Override
                                public String getCollectionId() {
                                    return roundedItem.getModuleAction().getCollectionId();
                                }

                                @Override
                                public ModuleConfig getModule() {
                                    // Recurses with the same category and hideTitle set to true,
                                    // so a module opened from an item loads data for this
                                    // category. Each call builds a new wrapper, and the action's
                                    // module must be non-null for that wrapper's getters to work.
                                    return createModuleConfig(roundedItem.getModuleAction().getModule(), mainCategoryItem, true);
                                }

                                @Override
                                public String getAction() {
                                    return roundedItem.getModuleAction().getAction();
                                }

                                @Override
                                public String getUri() {
                                    return roundedItem.getModuleAction().getUri();
                                }

                                @Override
                                public HashMap<String, String> getExtras() {
                                    return roundedItem.getModuleAction().getExtras();
                                }

                                @Override
                                public String getCategoryId() {
                                    return roundedItem.getModuleAction().getCategoryId();
                                }

                                @Override
                                public int describeContents() {
                                    return 0;
                                }

                                @Override
                                public void writeToParcel(Parcel dest, int flags) {

                                }
                            };
                        }
                    });
                }
                return items;
            }

            @Override
            public PageConfig buildPage() {
                // Captures the wrapper, because this inside the anonymous PageConfig below would
                // refer to the page, not the module.
                RepeatedModuleConfig inst = this;
                return new PageConfig() {
                    @Override
                    public String getId() {
                        return null;
                    }

                    @Override
                    public String getTitle() {
                        return null;
                    }

                    @Override
                    public LayoutConfig getLayoutConfig() {
                        return null;
                    }

                    @Override
                    public PageType getType() {
                        return null;
                    }

                    @Override
                    public List<String> getSubPages() {
                        return null;
                    }

                    @Override
                    public List<MenuItemConfig> getMenuItems(ContentConfig contentConfig) {
                        return null;
                    }

                    @Override
                    public PageConfig build(ModuleConfig module) {
                        return null;
                    }

                    @Override
                    public List<ModuleConfig> getModules() {
                        // The built page holds exactly one module, this wrapper. Its other fields
                        // are null.
                        return Collections.singletonList(inst);
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }
                };
            }


            // These three getters delegate to originalModule like the overridden ones, so their
            // values follow the configured module.
            public ModuleStyle getModuleStyle() {
                return originalModule.getModuleStyle();
            }

            public ModuleConfig getCollection() {
                return originalModule.getCollection();
            }

            public ModuleConfig getSubModule() {
                return originalModule.getSubModule();
            }

            @Override
            public List getElements() {
                return null;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public void setLoading(boolean loading) {
                this.loading = loading;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }

        };
        return moduleConfig;
    }

    private PageConfig createPage() {
        // Each call makes a new page, but every page returns the same moduleList. Wrappers
        // appended later appear whenever the page reads its modules again.
        return new PageConfig() {
            @Override
            public String getId() {
                return null;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public LayoutConfig getLayoutConfig() {
                return null;
            }

            @Override
            public PageType getType() {
                return null;
            }

            @Override
            public List<String> getSubPages() {
                return null;
            }

            @Override
            public List<MenuItemConfig> getMenuItems(ContentConfig contentConfig) {
                return null;
            }

            @Override
            public PageConfig build(ModuleConfig module) {
                return null;
            }

            @Override
            public List<ModuleConfig> getModules() {
                return moduleList;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        };
    }

    @Override
    protected Range<Integer> firstPageRequestRange(ModuleConfig module) {
        return null;
    }

    @Override
    protected void updateAdapter(RepeaterModulePresenter.ViewHolder holder, ModuleConfig module) {

    }

    @Override
    protected PresenterSelector getCardPresenterSelector(ModuleConfig moduleConfig) {
        return null;
    }

    public static class ViewHolder extends ModulePresenter.ViewHolder {

        protected ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Has no members of its own. Every wrapper from createModuleConfig is an instance, so an
     * instanceof check tells generated configs apart from other ModuleConfig objects.
     */
    public static abstract class RepeatedModuleConfig implements ModuleConfig {
    }
}
