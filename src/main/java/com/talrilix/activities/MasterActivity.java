/*
 * Hosts the tablet's main screen: a navigation drawer of module groups and functions, a horizontal
 * tab strip, and one content frame that shows the top fragment of the selected tab. Picking a
 * drawer function runs its Runnable, which calls addFragment and opens a tab whose fragment list
 * is kept in fragmentsStack under an integer tag. currentSelectedTabTag says which list new pushes
 * and back presses act on. onCreate can rebuild the session, locale and request constants from
 * intent extras and preferences, and can reopen a StateRecovery fragment by class name. It also
 * handles camera permission, photo capture and barcode results, and hands them to the dialog or
 * fragment on screen.
 */
package com.talrilix.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilix.ComaxApplication;
import com.talrilix.R;
import com.talrilix.Session;
import com.talrilix.adapters.TabsAdapter;
import com.talrilix.controller.NavigationDrawerController;
import com.talrilix.customview.NoImeEditText;
import com.talrilix.dialogs.ComaxAlertDialog;
import com.talrilix.dialogs.ConfirmationAlertDialog;
import com.talrilix.fragments.ClubCustomersFragment;
import com.talrilix.fragments.CumulativeSalesFragment;
import com.talrilix.fragments.CustomerOrdersFragment;
import com.talrilix.fragments.CustomersFragment;
import com.talrilix.fragments.MarketingCustomersFragment;
import com.talrilix.fragments.MeetingsAllFragment;
import com.talrilix.fragments.ParamsFragment;
import com.talrilix.fragments.ParametersFragment;
import com.talrilix.fragments.PhoneBookFragment;
import com.talrilix.fragments.ProcurementFragment;
import com.talrilix.fragments.ProductsFragment;
import com.talrilix.fragments.ReceptsListFragment;
import com.talrilix.fragments.SalesOnlineFragment;
import com.talrilix.fragments.ServiceFragment;
import com.talrilix.fragments.SuppliersFragment;
import com.talrilix.fragments.TargetPerformanceFragment;
import com.talrilix.fragments.TestFrag;
import com.talrilix.fragments.TestFragment;
import com.talrilix.fragments.TimeManagementFragment;
import com.talrilix.fragments.TimeTrackerFragment;
import com.talrilix.fragments.catalog.CatalogItemBalanceFragment;
import com.talrilix.fragments.catalog.CatalogItemsFragment;
import com.talrilix.fragments.catalog.CatalogItemsFragmentDialog;
import com.talrilix.fragments.catalog.CatalogModelsFragment;
import com.talrilix.fragments.catalog.CatalogPricingFragment;
import com.talrilix.fragments.inventory.InventoryCountsFragment;
import com.talrilix.fragments.inventory.InventoryOrdersFragment;
import com.talrilix.fragments.inventory.TransferDocumentsFragment;
import com.talrilix.modelsMatrix.ModuleListItem;
import com.talrilix.objects.Category;
import com.talrilix.objects.TabObject;
import com.talrilix.recovery.StateRecovery;
import com.talrilix.tasks.ParamsLoadTask;
import com.talrilix.utils.AppPref;
import com.talrilix.utils.DialogUtils;
import com.talrilix.utils.UniRequest;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Single activity that owns the tab stacks, the drawer controller and the camera and barcode
 * result handling; fragments and the drawer reach it through its public methods.
 */
@SuppressWarnings("ALL")
public class MasterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult in takePicture; onActivityResult matches it to
     * know that a photo capture finished.
     */
    private static final int REQUEST_TAKE_PHOTO = 200;
    /**
     * Request code for the runtime camera permission request made in checkCameraPermission;
     * onRequestPermissionsResult matches it before it calls takePicture.
     */
    private static final int REQUEST_CODE = 500;
    /**
     * Set by checkCameraPermission and given the captured photo's URI in onActivityResult, so
     * checkCameraPermission must run before a capture result arrives.
     */
    private CatalogItemsFragmentDialog catalogItemsFragmentDialog;
    private LinearLayout llCompanyName, llTabHolder;
    private LinearLayout mExpandCollapseNavDrawerBtnHolderLayout;
    private DrawerLayout mModulesNavDrawer;
    private ExpandableListView mModulesList;
    private ListView mSystemList;

    /**
     * Top-level drawer entries, built in populateModuleListItems and handed to the drawer
     * controller together with mModuleListChildItem.
     */
    public ModuleListItem[] mModuleListGroupItem;
    /**
     * One row of function entries per comment-labelled section; each row is handed to the
     * controller alongside the group array, and an empty row has no functions.
     */
    private ModuleListItem[][] mModuleListChildItem;
    private FragmentManager mFragmentManager;
    private LinearLayout changeCompanyLL, exitLL;
    /**
     * Request code that onActivityResult treats as a barcode scan result, separate from the photo
     * and permission codes.
     */
    private static final int BARCODE_READER_REQUEST_CODE = 1;

    private Button mExpandCollapseNavDrawerBtn;
    public NavigationDrawerController mNavigationDrawerController;
    /**
     * Content URI of the file the camera writes into; takePicture sets it before launching the
     * camera, and onActivityResult requires it to be non-null before using the photo.
     */
    private Uri mPhotoURI;
    /**
     * String form of mPhotoURI, stored once a capture returns RESULT_OK.
     */
    private String mImageUrl = null;
    /**
     * Reset to false at the start of onCreate; when true after setContentView, the activity
     * finishes and the process exits.
     */
    private boolean unableToRecover;
    private TabsAdapter tabsAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView tabRecyclerList;
    /**
     * Per-tab fragment history: key is the tab tag (a given tag or the fragment class's hashCode),
     * and the last element of each list is the fragment that tab shows.
     */
    private Map<Integer, List<Fragment>> fragmentsStack = new HashMap<>();
    /**
     * Key of the active tab in fragmentsStack; null when no tab is active, and onBackPressed then
     * finishes the activity because HashMap.get(null) finds no list.
     */
    private Integer currentSelectedTabTag = null;
    private TextView mCompanyNameTxt, mUserNameTxt;
    /**
     * Set to true only on the IS_RECOVERING path of onCreate.
     */
    private boolean isRecovering = false;
    /**
     * Its window token is what hideKeyboard passes to InputMethodManager; hideKeyboard returns
     * early while the view is missing or not attached.
     */
    NoImeEditText edtHideKb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Registers this instance with the application before any other setup, so code that looks
        // up the master or current activity through the application finds this one.
        ComaxApplication.getInstance().setMasterActivity(this);
        ComaxApplication.getInstance().setCurrentActivity(this);

        unableToRecover = false;
        boolean fragmentRecovered = false;

        Intent i = getIntent();
        Bundle extras = i.getExtras();

        if (extras != null) {

            if (extras.getBoolean("IS_RECOVERING", false)) {

                Log.e("masterActivity", extras.toString());

                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

                Resources resources = this.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                // The locale comes from the "locale" preference and falls back to "en"; updating
                // the configuration here means the getString calls below and the layout inflated
                // later use that language.
                config.locale = new Locale(sp.getString("locale", "en"));

                resources.updateConfiguration(config, dm);

                isRecovering = true;

                // Tells the user the app reconnected; the dismiss listener does nothing, so
                // closing the dialog has no further effect.
                DialogUtils.showComaxAlertDialog(getString(R.string.reconnect), getString(R.string.reconnect_description), new ComaxAlertDialog.ComaxAlertDialogDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });

                Session.fromBundle(extras); // Restores the session saved in the bundle.
                // Marks the user as logged in again after the session was restored from the
                // extras.
                ComaxApplication.getInstance().setLoggedIn(true);

                String last_fragment = extras.getString("LAST_FRAGMENT", null);
                createCategoryAndConstants();
                if (last_fragment != null) {
                    try {
                        // Loads the class without running its static initialisers (initialize is
                        // false); an unknown name throws and is caught below.
                        Class<?> fragmentClass = Class.forName(last_fragment, false, getClassLoader());
                        // The class must be both a Fragment and a StateRecovery; any other class
                        // is skipped and fragmentRecovered stays false.
                        if (Fragment.class.isAssignableFrom(fragmentClass) && StateRecovery.class.isAssignableFrom(fragmentClass)) {
                            Fragment fragment = (Fragment) fragmentClass.newInstance();
                            // The whole extras bundle becomes the fragment's arguments, including
                            // any saved state that restartActivity put under
                            // EXTRA_FRAGMENT_ARGUMENTS.
                            fragment.setArguments(extras);
                            mFragmentManager = getFragmentManager();
                            (fragment != null ? mFragmentManager.beginTransaction()
                                    .replace(R.id.frameContainer, fragment) : mFragmentManager.beginTransaction()
                                    .replace(R.id.frameContainer, new TestFragment())).commit();
                            // The recovered fragment is not placed in any tab stack, so
                            // currentSelectedTabTag stays null and a back press at this point
                            // finishes the activity.
                            fragmentRecovered = true;
                        }
                    } catch (Exception e) {
                        // The exception is dropped, so a failed recovery leaves fragmentRecovered
                        // false and onCreate continues as a normal start.
                        e.toString();
                    }
                }
            }

            extras.getBoolean("IS_RESTARTED", false);

            extras.putBoolean("IS_RESTARTED", false);

        }

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or the window rejects the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tablet_login);

        getWindow().setBackgroundDrawable(null);
        // Checked after the layout is set; finish plus System.exit ends the whole process rather
        // than only this activity.
        if (unableToRecover) {
            finish();
            System.exit(0);
        }


        changeCompanyLL = findViewById(R.id.layoutBtnChangeCompany);
        exitLL = findViewById(R.id.layoutBtnExit);
        mModulesNavDrawer = findViewById(R.id.moduleLeftNavDrawerLayout);
        mModulesList = findViewById(R.id.moduleLeftNavDrawerList);
        mSystemList = findViewById(R.id.leftSystemNavigationItemList);
        mExpandCollapseNavDrawerBtn = findViewById(R.id.btnFunctions);
        mCompanyNameTxt = findViewById(R.id.tvCompanyName);
        mUserNameTxt = findViewById(R.id.tvUserName);
        edtHideKb = findViewById(R.id.edtHideKb);
        llCompanyName = findViewById(R.id.llCompanyName);
        llTabHolder = findViewById(R.id.llTabHolder);
        tabRecyclerList = findViewById(R.id.tabRecyclerList);
        // The tab strip's adapter; it keeps the TabObject list that createObjectAndTab searches by
        // tab id and that onBackPressed asks to close a tab.
        tabsAdapter = new TabsAdapter(MasterActivity.this, this);
        // Horizontal, non-reversed layout, so tabs appear left to right in the order addItem
        // receives them.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tabRecyclerList.setLayoutManager(mLayoutManager);
        tabRecyclerList.setAdapter(tabsAdapter);
        mExpandCollapseNavDrawerBtnHolderLayout = findViewById(R.id.btnFunctionsHolder);
        mNavigationDrawerController = new NavigationDrawerController(this, mModulesNavDrawer, mModulesList, mSystemList, this);
        // Set again here because the normal start path has not assigned it yet; every later
        // transaction uses this manager.
        mFragmentManager = getFragmentManager();

        mCompanyNameTxt.setText(UniRequest.branch.getName());
        populateModuleListItems();

        // On a normal start or a failed recovery, a placeholder fragment fills the frame without a
        // tab, so currentSelectedTabTag stays null until a function is picked.
        if (!fragmentRecovered) {
            replaceFragment(new TestFragment(), R.id.frameContainer, TestFrag.class.getCanonicalName());
        }

        // The drawer button, its holder, change company and exit all go to onClick, which switches
        // on the view id.
        mExpandCollapseNavDrawerBtn.setOnClickListener(this);

        mExpandCollapseNavDrawerBtnHolderLayout.setOnClickListener(this);
        changeCompanyLL.setOnClickListener(this);
        exitLL.setOnClickListener(this);
        // Starts loading parameters once the views and drawer are ready; ParamsLoadTask receives
        // this activity.
        executeParamsTask();
    }

    /**
     * Copies the branch details and the login values saved in AppPref into a new Category and into
     * UniRequest's static fields; onCreate calls it only on the recovery path.
     */
    private void createCategoryAndConstants() {
        Category category = new Category();
        category.setName(AppPref.getCategoryName());
        category.setCode(AppPref.getCategoryCode());
        category.setC(AppPref.getCategoryC());
        category.setPrt_company(AppPref.getCategoryPrt_company());
        category.setTel(AppPref.getCategoryTel());
        category.setStreet(AppPref.getCategoryStreet());
        category.setStreetNo(AppPref.getCategoryStreetNo());
        category.setCityNm(AppPref.getCategoryCityNm());
        // Whatever AppPref returns passes through Double.valueOf, so the stored value must parse
        // as a number.
        category.setRegisteredBusiness(Double.valueOf(AppPref.getCategoryRegisteredBusiness()));

        // Everything below is shared static state that other code reads through UniRequest.
        UniRequest.branch = category;
        UniRequest.LkC = AppPref.getLkC();
        UniRequest.SwSQL = AppPref.getSwSQL();
        UniRequest.UserC = AppPref.getUserC();
        UniRequest.LogC = AppPref.getLogC();
        UniRequest.UserName = AppPref.getUserName();
        UniRequest.UserCode = AppPref.getUserCode();
        UniRequest.isPriceUpdate = AppPref.getIsPriceUpdate();
        UniRequest.agentName = AppPref.getAgentName();
        UniRequest.agentC = AppPref.getAgentC();
        UniRequest.noPriceUpdate = AppPref.getNoPriceUpdate();
    }

    /**
     * Builds both drawer arrays and hands them to the controller; every Runnable creates a new
     * fragment each time it runs and opens it through addFragment.
     */
    private void populateModuleListItems() {
        // Here we fill the left navigation drawer modules and functions

        mModuleListGroupItem = new ModuleListItem[]{
                new ModuleListItem(R.drawable.module_marketing_btn, getString(R.string.modul_marketing), getString(R.string.modul_marketing_hint), null, true, getResources()
                        .getColor(R.color.orangeLight), getResources().getColor(R.color.btncolor)) {
                },
                new ModuleListItem(R.drawable.module_customers_btn, getString(R.string.modul_customers), "Customers", null, true, getResources().getColor(R.color.lightBlue), getResources()
                        .getColor(R.color.btnBlue)) {
                },
                new ModuleListItem(R.drawable.module_procurement_btn, getString(R.string.function_procurement), getString(R.string.function_procurement), new Runnable() {
                    @Override
                    public void run() {
                        // Each call opens a new tab whose tag is ProcurementFragment's class
                        // hashCode; the id and tag arguments are ignored by addFragment.
                        addFragment(new ProcurementFragment(), R.id.frameContainer, ProcurementFragment.class.getCanonicalName(), getString(R.string.function_procurement));
                    }
                }, false, getResources().getColor(R.color.approveGreen), getResources().getColor(R.color.approveGreenDark), true),
                new ModuleListItem(R.drawable.module_suppliers_btn, getString(R.string.function_suppliers), getString(R.string.function_suppliers), new Runnable() {
                    @Override
                    public void run() {
                        addFragment(new SuppliersFragment(), R.id.frameContainer, SuppliersFragment.class.getCanonicalName(), getString(R.string.function_suppliers));
                    }
                }, false, getResources().getColor(R.color.homeYellow), getResources().getColor(R.color.homeYellowDark), true),
                new ModuleListItem(R.drawable.module_inventory_btn, getString(R.string.modul_inventory), getString(R.string.modul_inventory), null, true, getResources().getColor(R.color.lightgrayWhite9), getResources()
                        .getColor(R.color.lightgray)) {
                },
                new ModuleListItem(R.drawable.module_inventory_btn, getString(R.string.modul_reports), getString(R.string.modul_reports_hint), null, true, getResources().getColor(R.color.zahav), getResources()
                        .getColor(R.color.zahavDark)) {
                },
                new ModuleListItem(R.drawable.module_service_call_btn, getString(R.string.function_service), getString(R.string.function_service_hint), new Runnable() {
                    @Override
                    public void run() {
                        addFragment(new ServiceFragment(), R.id.frameContainer, ServiceFragment.class.getCanonicalName(), getString(R.string.function_service));
                    }
                }, false, getResources().getColor(R.color.orange), getResources().getColor(R.color.orangeDark), true),
                new ModuleListItem(R.drawable.module_system_btn, getString(R.string.system), getString(R.string.system_description), null, true, getResources().getColor(R.color.color_3e), getResources()
                        .getColor(R.color.color_3f)) {
                },
                new ModuleListItem(R.drawable.module_contact_list, getString(R.string.phone_book), getString(R.string.phone_book), new Runnable() {
                    @Override
                    public void run() {
                        addFragment(new PhoneBookFragment(), R.id.frameContainer, PhoneBookFragment.class.getCanonicalName(), getString(R.string.phone_book));
                    }
                }, false, getResources().getColor(R.color.color_67), getResources().getColor(R.color.color_68), true)
        };

        // Rows follow the order of the section comments below; a row holding only an empty
        // initialiser gives its section no functions.
        mModuleListChildItem = new ModuleListItem[][]{
                // Marketing Functions
                {
                        new ModuleListItem(R.drawable.children_icon, getString(R.string.function_marketing_customer_orders), "CustomerOrdersFragment description", new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new CustomerOrdersFragment(), R.id.frameContainer, CustomerOrdersFragment.class.getCanonicalName(),
                                        getString(R.string.function_marketing_customer_orders));
                            }
                        }, false) {
                        },
                        new ModuleListItem(R.drawable.image_136, getString(R.string.function_marketing_monthly_Sales), getString(R.string.function_marketing_monthly_Sales_hint),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        addFragment(new CumulativeSalesFragment(), R.id.frameContainer, CumulativeSalesFragment.class.getCanonicalName(),
                                                getString(R.string.function_marketing_monthly_Sales));
                                    }
                                }, true) {
                        },
                        new ModuleListItem(R.drawable.image_137, getString(R.string.achievements_compared_to_target), "", new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new TargetPerformanceFragment(), R.id.frameContainer, TargetPerformanceFragment.class.getCanonicalName(),
                                        getString(R.string.achievements_compared_to_target));
                            }
                        }, false) {
                        },
                        new ModuleListItem(R.drawable.children_icon_sales_online, getString(R.string.function_marketing_sales_online), "", new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new SalesOnlineFragment(), R.id.frameContainer, SalesOnlineFragment.class.getCanonicalName(),
                                        getString(R.string.function_marketing_sales_online));
                            }
                        }, false) {
                        },
                        new ModuleListItem(R.drawable.image_138, getString(R.string.rec_email), "", new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new ReceptsListFragment(), R.id.frameContainer, ReceptsListFragment.class.getCanonicalName(), getString(R.string.rec_email));
                            }
                        }, false),
                        new ModuleListItem(R.drawable.image_138, getString(R.string.meetings), "", new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new MeetingsAllFragment(), R.id.frameContainer, MeetingsAllFragment.class.getCanonicalName(), getString(R.string.meetings));
                            }
                        }, false) {
                        },
                },
                // Customers Functions
                {
                        new ModuleListItem(R.drawable.module_customers_btn, getString(R.string.modul_customers), "", new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new CustomersFragment(), R.id.frameContainer, CustomersFragment.class.getCanonicalName(), getString(R.string.modul_customers));
                            }
                        }, true) {
                        },
                        new ModuleListItem(R.drawable.image_194, getString(R.string.customers_club_view), "", new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new ClubCustomersFragment(), R.id.frameContainer, ClubCustomersFragment.class.getCanonicalName(), getString(R.string.customers_club_view));
                            }
                        }, true) {
                        },
                        new ModuleListItem(R.drawable.module_customers_btn, getString(R.string.marketing_segments_customers), "", new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new MarketingCustomersFragment(), R.id.frameContainer, MarketingCustomersFragment.class.getCanonicalName(),
                                        getString(R.string.marketing_segments_customers));
                            }
                        }, true) {
                        },
                },
                // Procurement Functions
                {

                },
                // Suppliers Functions
                {

                },
                // Inventory Functions
                {
                        new ModuleListItem(R.drawable.children_icon, getString(R.string.catalog_view), getString(R.string.function_products_view2), new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new CatalogItemsFragment(), R.id.frameContainer, CatalogItemsFragment.class.getCanonicalName(), getString(R.string.catalog_view));

                            }
                        }, true) {
                        },
                        new ModuleListItem(R.drawable.image_136, getString(R.string.sidra), getString(R.string.function_marketing_monthly_Sales_hint), new Runnable() {
                            @Override
                            public void run() {
                                // Built through the factory with a null argument instead of a
                                // constructor, unlike the other entries.
                                addFragment(CatalogItemBalanceFragment.newInstance(null), R.id.frameContainer, CatalogItemBalanceFragment.class.getCanonicalName(),
                                        getString(R.string.sidra));
                            }
                        }, true) {
                        },
                        new ModuleListItem(R.drawable.image_137, getString(R.string.catalog_verions), getString(R.string.function_models_view), new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new CatalogModelsFragment(), R.id.frameContainer, CatalogModelsFragment.class.getCanonicalName(), getString(R.string.catalog_verions));
                            }
                        }, true) {
                        },
                        new ModuleListItem(R.drawable.image_138, getString(R.string.price_modifications), getString(R.string.pricing_hint), new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new CatalogPricingFragment(), R.id.frameContainer, CatalogPricingFragment.class.getCanonicalName(), getString(R.string.price_modifications));
                            }
                        }, true) {
                        }
                },
                // Reports Functions
                {
                        new ModuleListItem(R.drawable.image_138, getString(R.string.inventory_orders), getString(R.string.function_reception_of_goods_hint), new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new InventoryOrdersFragment(), R.id.frameContainer, InventoryOrdersFragment.class.getCanonicalName(), getString(R.string.inventory_orders));
                            }
                        }, false),
                        new ModuleListItem(R.drawable.image_138, getString(R.string.inventory_counts), getString(R.string.inventory_counts), new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new InventoryCountsFragment(), R.id.frameContainer, InventoryCountsFragment.class.getCanonicalName(), getString(R.string.inventory_counts));
                            }
                        }, false),
                        new ModuleListItem(R.drawable.image_138, getString(R.string.transfer_documents), getString(R.string.transfer_documents), new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new TransferDocumentsFragment(), R.id.frameContainer, TransferDocumentsFragment.class.getCanonicalName(), getString(R.string.transfer_documents));
                            }
                        }, false)
                },
                // Services Functions
                {

                },
                // TimeManagement Functions
                {
                        new ModuleListItem(R.drawable.module_time_tracker, getString(R.string.time_tracking), getString(R.string.time_tracking_description), new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new TimeTrackerFragment(), R.id.frameContainer, TimeTrackerFragment.class.getCanonicalName(), getString(R.string.time_tracking));
                            }
                        }, false) {
                        },
                        new ModuleListItem(R.drawable.time_management_txt, getString(R.string.time_management), getString(R.string.time_man_description), new Runnable() {
                            @Override
                            public void run() {
                                addFragment(new TimeManagementFragment(), R.id.frameContainer, TimeManagementFragment.class.getCanonicalName(), getString(R.string.time_management));
                            }
                        }, false) {
                        },
                },
                // Phone book Functions
                {

                },
                // System Functions
                {
                        new ModuleListItem(R.drawable.image_197, getString(R.string.params), "", new Runnable() {
                            @Override
                            public void run() {
                                // Runs before the parameters fragment is opened in its own tab.
                                clearStack();
                                addFragment(new ParametersFragment(), R.id.frameContainer, ParametersFragment.class.getCanonicalName(), getString(R.string.params));
                            }
                        }, true)
                }

        };

        // Both arrays are passed together; the controller decides how groups and child rows appear
        // in the drawer.
        mNavigationDrawerController.setModulesListItems(mModuleListGroupItem, mModuleListChildItem);
    }

    public void clearStack() {
    }

    /**
     * Creates an empty history for the tag, replacing any list already stored under it, and makes
     * the tag current; addFragmentToStack depends on this having run for the current tag.
     */
    public void createStackForTab(Integer tabTag) {
        List<Fragment> fragmentList = new ArrayList<>();
        currentSelectedTabTag = tabTag;
        fragmentsStack.put(tabTag, fragmentList);
    }

    /**
     * Appends to the current tab's list and shows the fragment; currentSelectedTabTag must already
     * map to a list, or get returns null and add throws.
     */
    public void addFragmentToStack(Fragment fragment) {
        fragmentsStack.get(currentSelectedTabTag).add(fragment);
        showFragment(fragment);
    }

    /**
     * Makes tabTag current and shows the last fragment in its list; the list must exist and be
     * non-empty, because size() - 1 would otherwise be -1.
     */
    private void showExistingFragment(Integer tabTag) {

        currentSelectedTabTag = tabTag;
        List<Fragment> fragmentList = fragmentsStack.get(tabTag);
        Fragment fragmentToShow = fragmentList.get(fragmentList.size() - 1);
        FragmentTransaction fg = mFragmentManager.beginTransaction().replace(R.id.frameContainer, fragmentToShow);
        fg.commit();
    }

    /**
     * fragId and fragTag are not used; every call opens a new tab (createNew true, tabTag null),
     * and any exception while building it is swallowed.
     */
    public void addFragment(Fragment fragment, int fragId, String fragTag, String name) {
        try {
            createTab(fragment, name, true, null);
        } catch (Exception e) {
            e.toString();
        }
    }


    /**
     * Public entry for tab handling; createNew false together with a null tabTag reselects an
     * existing tab for the fragment's class, as traced in createObjectAndTab.
     */
    public void createTab(Fragment fragment, String name, boolean createNew, Integer tabTag) {
        createObjectAndTab(fragment, name, createNew, tabTag);
    }

    /**
     * Tab ids are either the given tabTag or the fragment class's hashCode, and each tab's stack
     * is created under that same value. With createNew false and fragment of class X, a tab whose
     * id equals X.hashCode() is reselected and the top of its stack is shown, so the passed
     * instance is not used. If no tab matches, the fragment is pushed onto the current tab. If
     * there are no tabs at all, a new tab is opened anyway.
     */
    private void createObjectAndTab(Fragment fragment, String name, boolean createNew, Integer tabTag) {

        if (createNew) {
            TabObject tabObject;
            if (tabTag != null) {
                tabObject = new TabObject(tabTag, name);
            } else {
                tabObject = new TabObject(fragment.getClass().hashCode(), name);
            }

            // The new tab is marked selected before it reaches the adapter.
            tabObject.setSelected(true);


            tabsAdapter.addItem(tabObject);

            // The stack key is worked out the same way as the tab id above, so tab clicks and back
            // presses find this tab's list.
            if (tabTag != null) {
                createStackForTab(tabTag);
            } else {
                createStackForTab(fragment.getClass().hashCode());
            }
            addFragmentToStack(fragment);
        } else {
            if (tabsAdapter.getCurrentlist().size() > 0) {
                boolean createFragment = true;
                for (int i = 0; i < tabsAdapter.getCurrentlist().size(); i++) {
                    // The match always uses the class hashCode, even when a tabTag was passed, so
                    // a tab opened with a custom tag is not found here unless the values are
                    // equal.
                    if (tabsAdapter.getCurrentlist().get(i).getTabId().equals(fragment.getClass().hashCode())) {
                        tabsAdapter.setSelectedExistingTab(i);
                        // Shows the top of the matched tab's own stack, which may be a different
                        // fragment than the one passed in.
                        showExistingFragment(tabsAdapter.getCurrentlist().get(i).getTabId());
                        createFragment = false;
                        break;
                    }
                }
                if (createFragment) {
                    if (createNew) {

                        TabObject tabObject;
                        if (tabTag != null) {
                            tabObject = new TabObject(tabTag, name);
                        } else {
                            tabObject = new TabObject(fragment.getClass().hashCode(), name);
                        }
                        tabObject.setSelected(true);

                        tabsAdapter.addItem(tabObject);

                        if (tabTag!= null){
                            createStackForTab(tabTag);
                        } else {
                            createStackForTab(fragment.getClass().hashCode());
                        }
                        addFragmentToStack(fragment);
                    } else {
                        // No tab matched: the fragment joins the current tab's stack, so
                        // currentSelectedTabTag must already map to a list.
                        addFragmentToStack(fragment);
                    }
                }
            } else {

                // With an empty tab strip there is no current stack to push onto, so a new tab is
                // opened even though createNew is false.
                TabObject tabObject;
                if (tabTag != null) {
                    tabObject = new TabObject(tabTag, name);
                } else {
                    tabObject = new TabObject(fragment.getClass().hashCode(), name);
                }

                tabObject.setSelected(true);

                tabsAdapter.addItem(tabObject);
                if (tabTag != null){
                    createStackForTab(tabTag);
                } else {
                    createStackForTab(fragment.getClass().hashCode());
                }

                addFragmentToStack(fragment);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A finished capture is used only if takePicture stored a URI; the URI goes to the dialog
        // that checkCameraPermission registered.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && mPhotoURI != null) {
            mImageUrl = mPhotoURI.toString();
            catalogItemsFragmentDialog.setPicture(mPhotoURI);
        } else if (requestCode == BARCODE_READER_REQUEST_CODE) {
            // Barcode results are tested against CommonStatusCodes.SUCCESS rather than RESULT_OK.
            if (resultCode == CommonStatusCodes.SUCCESS) {

                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");

                    Point[] p = barcode.cornerPoints;

                    // The value handed on is the string kept by the application, not read from the
                    // Barcode extra above.
                    String fragTag = ComaxApplication.getInstance().getBarcodeStr();
                    // The dialog marker picks the cast, so the fragment in frameContainer must be
                    // a ProductsFragment or a CatalogItemsFragment to match, or the cast throws.
                    if (ComaxApplication.getInstance().getCameraFromDialog().equals("productsDialog")) {
                        ((ProductsFragment) getFragmentManager().findFragmentById(R.id.frameContainer)).SetBarcodeValue(fragTag);

                    } else if (ComaxApplication.getInstance().getCameraFromDialog().equals("catalogItemsDialog")) {
                        ((CatalogItemsFragment) getFragmentManager().findFragmentById(R.id.frameContainer)).SetBarcodeValue(fragTag);
                    }
                }
            } else {
                // Only non-success barcode results reach super here.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onBackPressed() {

        // With no active tab (null tag) or an unknown tag, the lookup gives null and back finishes
        // the activity.
        List<Fragment> fragmentList = fragmentsStack.get(currentSelectedTabTag);
        if (fragmentList == null) {
            finish();
        } else {
            // With more than one fragment, the top is popped; for example [A, B] becomes [A] and A
            // is shown.
            if (fragmentList.size() > 1) {
                getFragmentFromStack(fragmentList, false);
            } else {
                // With one fragment (or an empty list), the adapter is asked to close the whole
                // tab instead of popping.
                tabsAdapter.closeTab(currentSelectedTabTag);
            }
        }


    }

    /**
     * A non-null tag must have a list in fragmentsStack, or size() throws; an empty list leaves
     * the current selection and frame unchanged.
     */
    public void onTabClicked(Integer selectedTabTag) {

        if (selectedTabTag != null) {
            List<Fragment> fragmentList = fragmentsStack.get(selectedTabTag);

            if (fragmentList.size() > 0) {
                currentSelectedTabTag = selectedTabTag;
                getFragmentFromStack(fragmentList, true);
            }
        } else {
            // No tab is left, so back leaves the activity again.
            currentSelectedTabTag = null;
            // Clears the frame to the placeholder fragment once currentSelectedTabTag is null.
            FragmentTransaction fg = mFragmentManager.beginTransaction().replace(R.id.frameContainer, new TestFragment());
            fg.commit();
        }
    }

    /**
     * show true redisplays the top without changing the list; show false pops first. For size 3,
     * position is 3, index 2 is removed and index 1 is shown.
     */
    private void getFragmentFromStack(List<Fragment> fragmentList, boolean show) {
        if (show) {
            int position = fragmentList.size() - 1;
            Fragment fragment = fragmentList.get(position);

            FragmentTransaction fg = mFragmentManager.beginTransaction().replace(R.id.frameContainer, fragment);
            fg.commit();
        } else {
            if (fragmentList.size() > 1) {
                int position = fragmentList.size();

                fragmentList.remove(position - 1);

                Fragment fragment = fragmentList.get(position - 2);
                FragmentTransaction fg = mFragmentManager.beginTransaction().replace(R.id.frameContainer, fragment);
                fg.commit();
            } else if (fragmentList.size() == 1) {
                // Empties the list but leaves it in the map, so a later call with show false and
                // size 0 finishes the activity.
                fragmentList.remove(fragmentList.get(0));
                FragmentTransaction fg = mFragmentManager.beginTransaction().replace(R.id.frameContainer, new TestFragment());
                fg.commit();
            } else {
                finish();
            }
        }
    }


    /**
     * fragTag is not used; the transition animations apply only to this transaction, and any
     * exception from commit, such as IllegalStateException after state has been saved, is
     * swallowed.
     */
    public void replaceFragment(Fragment fragment, int mViewId, String fragTag) {

        try {
            mFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.frag_buttom_2_top_in,
                            R.anim.frag_buttom_2_top_out)
                    .replace(mViewId, fragment).commit();
        } catch (Exception e) {

        }
    }

    /**
     * Closes the fragment on screen as back does: it is popped from its tab's stack, or the tab
     * closes when it is the tab's only fragment.
     */
    public void removeFragment() {

        onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFunctions:
            case R.id.btnFunctionsHolder:
                // Hides the keyboard before the drawer toggles, so it does not stay over the
                // drawer.
                hideKeyboard();
                if (mNavigationDrawerController.isDrawerOpen()) {

                    mNavigationDrawerController.closeDrawer();
                } else {

                    mNavigationDrawerController.openDrawer();
                }

                break;

            case R.id.layoutBtnChangeCompany:
                // Finishes only this activity, returning to whatever activity started it.
                finish();
                break;

            case R.id.layoutBtnExit:
                DialogUtils.showConfirmationDialog(getResources().getString(R.string.exit_str), getResources().getString(R.string.detach_str), getResources().getString(R.string.backmain_str),
                        new ConfirmationAlertDialog.Listener() {
                            @Override
                            public void onNegativeActionSelected() {
                            }

                            @Override
                            public void onPositiveActionSelected() {
                                // On confirmation, the login screen is started with its own
                                // transition and then UniRequest.logout runs; this activity is not
                                // finished by these calls.
                                Intent mainIntent = new Intent(MasterActivity.this, LoginActivity.class);
                                MasterActivity.this.startActivity(mainIntent);

                                MasterActivity.this.overridePendingTransition(R.anim.activity_open_top_2_buttom, R.anim.activity_close_btn_2_top);

                                UniRequest.logout();
                            }
                        });
                break;

        }
    }

    public void closeDrawer() {
        mNavigationDrawerController.closeDrawer();
    }

    /**
     * true shows the master view and company name and hides the tab strip; false hides the first
     * two and shows the tab strip.
     */
    public void enableSystemMenu(boolean enable) {
        findViewById(R.id.master_activity_view).setVisibility(enable ? View.VISIBLE : View.GONE);
        llCompanyName.setVisibility(enable ? View.VISIBLE : View.GONE);
        llTabHolder.setVisibility(enable ? View.GONE : View.VISIBLE);

    }

    /**
     * Switches to MainActivity and finishes this one, so back from there does not return here.
     */
    public void changeView() {
        Intent intent = new Intent(MasterActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void executeParamsTask() {
        // Called once from the end of onCreate.
        new ParamsLoadTask(this).execute();
    }

    private void generateParamsFragment() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft = ft.replace(R.id.parametersContainer, new ParamsFragment());
        ft.commit();
    }

    /**
     * Stores the dialog that will receive the photo, then returns true if the caller may go on; on
     * API 23 and later without the grant it requests the permission and returns false, and the
     * answer arrives in onRequestPermissionsResult.
     */
    public boolean checkCameraPermission(CatalogItemsFragmentDialog catalogItemsFragmentDialog) {
        this.catalogItemsFragmentDialog = catalogItemsFragmentDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE);
                return false;
            }
            return true;
        } else {
            // Before API 23 the camera permission is granted at install time, so no runtime check
            // is made.
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                // An interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant the capture starts here directly, so a caller that got false from
                    // checkCameraPermission does not need to retry.
                    takePicture();
                } else {
                    Toast.makeText(this, "you should grand camera permission", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    public void takePicture() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no app can handle ACTION_IMAGE_CAPTURE; the toast below
        // covers that case.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;

            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

                Log.e("ContentValues", "takePicture: error", ex);
            }

            // Continue only if the File was successfully created

            if (photoFile != null) {
                try {
                    // The authority string must match a FileProvider declared in the manifest, or
                    // getUriForFile throws; that exception is caught below and the camera is not
                    // started.
                    Uri photoURI = FileProvider.getUriForFile(MasterActivity.this, "com.tablet1_new.fileprovider",
                            photoFile);

                    // Stored before launching so onActivityResult can find the file the camera
                    // writes to.
                    mPhotoURI = photoURI;

                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(pictureIntent, REQUEST_TAKE_PHOTO);
                } catch (Exception e) {
                    Log.e("ContentValues", "takePicture: error", e);
                    return;
                }

                // Reached only when the camera was launched, so mPhotoURI is non-null here.
                Log.d("ContentValues", "takePicture: Uri= " + mPhotoURI.toString());

            }
        } else {
            Toast.makeText(this, "There is no camera indicated on the device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates an empty file named from the "JPEG_" prefix, a yyyyMMdd_HHmmss timestamp and random
     * characters added by createTempFile, ending in ".jpg", in the app's external pictures
     * directory; if getExternalFilesDir returns null, createTempFile falls back to the system
     * temporary directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        return image;

    }

    public void hideKeyboard() {
        // Returns early when the view is missing or not attached to a window, since hiding needs a
        // window token.
        if (edtHideKb == null || edtHideKb.getWindowToken() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) edtHideKb.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edtHideKb.getWindowToken(), 0);
        // Repeats the hide after 300 ms, so a keyboard that appears during that interval is also
        // dismissed.
        edtHideKb.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) edtHideKb.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(edtHideKb.getWindowToken(), 0);
            }
        }, 300);
    }

    /**
     * Returns the fragment in frameContainer if it implements StateRecovery, otherwise null;
     * restartActivity uses this to decide what to save.
     */
    public StateRecovery getCurrentState() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.frameContainer);

        if (fragment instanceof StateRecovery) {
            return (StateRecovery) fragment;
        }

        return null;
    }

    /**
     * Pushes onto the current tab's stack, so currentSelectedTabTag must map to a list;
     * addFragmentToStack also commits its own replace of the same fragment.
     */
    public void showAndAddFragmentToStack(Fragment fragment) {
        FragmentTransaction fg = mFragmentManager.beginTransaction().replace(R.id.frameContainer, fragment);
        fg.commit();
        addFragmentToStack(fragment);
    }

    // Helper functions
    private void showFragment(Fragment fragment) {
        // All tab pushes end here, always in frameContainer and without animations, unlike
        // replaceFragment.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameContainer, fragment).commit();
    }


    public void restartActivity() {
        Intent i = getIntent();
        // IS_RECOVERING false keeps the restarted onCreate off the recovery path, which is the
        // only place LAST_FRAGMENT is read.
        i.putExtra("IS_RECOVERING", false);
        StateRecovery sr = getCurrentState();
        // False when getCurrentState returns null, in which case no fragment name or state is
        // saved.
        if (sr instanceof Fragment) {
            i.putExtra("LAST_FRAGMENT", sr.getClass().getCanonicalName());
            // The fragment builds its own state bundle; a null result adds no arguments extra.
            Bundle args = sr.saveState();

            if (args != null) {
                i.putExtra("EXTRA_FRAGMENT_ARGUMENTS", args);
            }
        }
        // The current instance finishes before the same intent, now flagged as restarted, starts a
        // new one.
        this.finish();
        i.putExtra("IS_RESTARTED", true);
        this.startActivity(i);

    }

}
