/*
 * Lists one campaign's missions as a thumbnail gallery in which the player picks, launches and
 * reviews levels. The chosen campaign file and profile come in as intent extras; the campaign and
 * the player's saved advance are loaded, then its missions are flattened into a linear list along
 * each mission's first successor. Each mission gets a composite unlocker that flips its entry in a
 * parallel status list and swaps its locked thumbnail for the real one, so a single unlock updates
 * both the selection logic and the gallery. Game results return through onActivityResult, which
 * records wins in the advance and moves on to the results screen, whose replay answer starts the
 * same mission again.
 */
package com.miletec.pitman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.miletec.framework.campaign.Campaign;
import com.miletec.framework.campaign.CampaignAdvance;
import com.miletec.framework.campaign.Mission;
import com.miletec.framework.campaign.MissionExitUnlocker;
import com.miletec.framework.campaign.MissionStatistics;
import com.miletec.framework.scoring.android.ScoringTool;
import com.miletec.framework.scoring.android.format.PlainIntegerFormatter;
import com.miletec.pitman.action.data.GameActionData;
import com.miletec.pitman.campaign.condition.ConditionsConstants;
import com.miletec.pitman.options.OptionsManager;
import com.miletec.pitman.util.game.ScoringItemPathBuilder;

import java.util.ArrayList;

/**
 * Describes the activity for selection the campaign's level.
 */
public class CampaignGalleryScreen extends Activity {
    /**
     * Id of the parameter data value with the user's profile id in the {@link CampaignAdvance} process.
     */
    public static final String PARAMETER_GAMER_PROFILE_ID = "com.miletec.pitman.CampaignGallery.profile_id";

    /**
     * Id of the parameter data value with the campaign's file resource id.
     */
    public static final String PARAMETER_CAMPAIGN_FILE_ID = "com.miletec.pitman.CampaignGallery.campaign_file_id";

    /**
     * Saved-state key for the gallery position, so the selection survives recreation such as a
     * screen rotation.
     */
    private static final String STATE_LAST_SELECTED_LEVEL = "com.miletec.pitman.CampaignGallery.LAST_SELECTED_LEVEL";
    private static final int SHOW_PROLOGUE_DIALOG = 1;
    /**
     * Runs the prologue check through the message queue, so it happens after onResume has
     * returned; the prologue shows only while the per-campaign flag is missing or true, and the
     * flag is set to false and committed before the dialog opens, so each campaign's prologue
     * appears once on its own.
     */
    private Handler messagesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SHOW_PROLOGUE_DIALOG == msg.what) {
                SharedPreferences preferences = getSharedPreferences(OptionsManager.PREFERENCES_FILE, MODE_PRIVATE);
                // The key uses the full resource name of the campaign file, so every campaign file
                // has its own flag.
                String key = "launched_"+campaignFileName;
                boolean firstTimeLaunch = preferences.getBoolean(key, true);
                if (firstTimeLaunch) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(key, false);
                    editor.commit();
                    showPrologue();
                }
            }
        }
    };
    private TextView levelNameLbl = null;
    private Gallery levelSelectionGallery = null;
    private TextView levelDescriptionLbl = null;
    private Button levelLaunchBtn = null;
    private Button showTopBtn = null;
    private int profileId = 0;
    private int campaignFileId = 0;
    private String campaignFileName = null;
    private Campaign campaign = null;
    private CampaignAdvance campaignAdvance = null;
    /**
     * Missions in play order, built by initializeMissions; linearMissionsStatus holds the unlocked
     * flag at the same index, and the gallery adapter keeps thumbnails at those indexes too.
     */
    private final ArrayList<Mission> linearMissions = new ArrayList<Mission>();
    private final ArrayList<Boolean> linearMissionsStatus = new ArrayList<Boolean>();
    /**
     * Index into linearMissions of the current gallery selection; the launch, top-scores and
     * result handlers all read it.
     */
    private int lastSelectedMissionIndex = 0;

    private ScoringTool scoringTool = null;
    private AlertDialog adDialog = null;
    private Intent openPitmanOnMarket = null;

    @Override
    protected void onResume() {
        super.onResume();
        messagesHandler.sendEmptyMessage(SHOW_PROLOGUE_DIALOG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Restored before initializeCampaign, which moves the gallery to this index.
        if (savedInstanceState != null) {
            //Restoring game state after the screen orientation rotating (or rebuilding for some other reason).
            lastSelectedMissionIndex = savedInstanceState.getInt(STATE_LAST_SELECTED_LEVEL);
        }

        //Getting the input parameters.
        Bundle inputData = getIntent().getExtras();
        profileId = inputData.getInt(CampaignGalleryScreen.PARAMETER_GAMER_PROFILE_ID);
        campaignFileId = inputData.getInt(CampaignGalleryScreen.PARAMETER_CAMPAIGN_FILE_ID);
        // Full resource name, used for the prologue flag, the score path and the results screen;
        // the advance database uses only the entry name instead.
        campaignFileName = getResources().getResourceName(campaignFileId);

        // The views must be looked up before initializeCampaign, which wires listeners onto them
        // straight away.
        setContentView(R.layout.screen_campaign_gallery);

        //Getting the interface components.
        levelNameLbl = (TextView)findViewById(R.id.screen_campaign_gallery_level_name_lbl);
        levelSelectionGallery = (Gallery)findViewById(R.id.screen_campaign_gallery_level_selection_gallery);
        levelDescriptionLbl = (TextView)findViewById(R.id.screen_campaign_gallery_level_descr_lbl);
        levelLaunchBtn = (Button)findViewById(R.id.screen_campaign_gallery_launch_btn);
        showTopBtn = (Button)findViewById(R.id.screen_campaign_gallery_show_top_btn);

        scoringTool = new ScoringTool(this, new PlainIntegerFormatter());

        initializeCampaign();
        createAdDialog();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_LAST_SELECTED_LEVEL, lastSelectedMissionIndex);
    }

    /**
     * Initializes the campaign and its missions.
     */
    private void initializeCampaign() {
        try {
            // These statics set up the campaign library and must be assigned before the Campaign
            // and CampaignAdvance below are built; any failure while loading is rethrown
            // unchecked, which stops the screen.
            MissionStatistics.STATUSES_COUNT = ConditionsConstants.STATUSES_COUNT;
            MissionStatistics.STATUSES_NAMES = ConditionsConstants.STATUSES_NAMES;
            CampaignAdvance.DATABASE_NAME = "tntmaniac2_gamers_campaign_advance.db";
            Mission.GAME_PACKAGE = "com.miletec.pitman";
            Mission.MISSION_COMPLETION_BASE_TEXT = getResources().getString(R.string.condition_complete);
            Mission.MISSION_UNLOCK_CONDITION_TEXT = getResources().getString(R.string.condition_null);

            //Loading the campaign object.
            campaign = new Campaign(this, campaignFileId);

            //Loading the campaign profile.
            campaignAdvance = new CampaignAdvance(this, getResources().getResourceEntryName(campaignFileId), profileId);
            campaignAdvance.load();
        } catch (Exception ex) {
            throw new RuntimeException("Failed to load campaign!", ex);
        }

        // Must run before the adapter is created: the adapter casts each mission's unlocker to
        // CompositeMissionUnlocker, which only initializeMissions installs.
        initializeMissions();

        CampaignGalleryAdapter campaignGalleryAdapter = new CampaignGalleryAdapter(this, linearMissions);
        levelSelectionGallery.setAdapter(campaignGalleryAdapter);
        levelSelectionGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView,
            View view,
            int position,
            long id) {
                lastSelectedMissionIndex = position;
                // A locked mission keeps its name and legend hidden and the launch button off, so
                // the user cannot start it.
                if (linearMissionsStatus.get(position)) {
                    Mission mission = linearMissions.get(position);
                    levelNameLbl.setText(mission.getName());
                    levelDescriptionLbl.setText(mission.getLegend());
                    levelLaunchBtn.setEnabled(true);
                } else {
                    levelNameLbl.setText(R.string.screen_campaign_gallery_level_locked_name);
                    levelDescriptionLbl.setText(R.string.screen_campaign_gallery_level_locked_descr);
                    levelLaunchBtn.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, the gallery falls back to its first mission.
                levelSelectionGallery.setSelection(0);
            }
        });

        //Open up the first level in the campaign.
        campaign.getFirstMission().getUnlocker().unlock();
        // Unlocking happens after the adapter has added its thumbnail unlockers, so each unlock
        // sets both the status flag and the real picture; the first mission is always opened, the
        // rest are handed to the loaded advance.
        campaignAdvance.unlockMissions(campaign.getAllMissions());

        // Selecting only after the unlocks lets onItemSelected see the current status flags for
        // the restored index.
        levelSelectionGallery.setSelection(lastSelectedMissionIndex);

        levelLaunchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exact match on this one mission name shows the store dialog instead of
                // starting the game.
                if ("Fellow is in danger...".compareTo(linearMissions.get(lastSelectedMissionIndex).getName()) == 0)
                    showAdDialog();
                else
                    launchMission();
            }
        });

        showTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTop();
            }
        });
    }

    /**
     * Inits all missions in the current campaign, binds to them the unlockers and makes them unlock.
     */
    private void initializeMissions() {
        // Walks the chain from the first mission, taking only the head of each next-missions list;
        // for a chain A to B to C, the missions get indices 0, 1 and 2, and all three start out
        // locked.
        Mission mission = campaign.getFirstMission();

        int currentIndex = 0;
        while (true) {
            // Each iteration captures its own final index so the unlocker below flips the matching
            // status entry.
            final int index = currentIndex++;
            linearMissions.add(mission);
            linearMissionsStatus.add(false);

            //Replacing an existed missions unlocker by the composite one
            final CompositeMissionUnlocker unlocker = new CompositeMissionUnlocker();

            //Add an unlocker which marks the mission as available.
            unlocker.addUnlocker(
                    new MissionExitUnlocker() {
                        @Override
                        public void unlock() {
                            linearMissionsStatus.set(index, true);
                        }
                    }
            );

            // Replaces whatever unlocker the mission had; the adapter later appends its thumbnail
            // unlocker to this same composite.
            mission.setUnlocker(unlocker);

            //Only the first of the next missions is followed.
            if (mission.getNextMissions().isEmpty())
                break;

            mission = mission.getNextMissions().get(0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.screen_campaign_gallery_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = false;
        // Handles the top-scores and prologue items here and passes every other item to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.screen_campaign_gallery_menu_item_top_scores: {
                showTop();
                result = true;
                break;
            }

            case R.id.screen_campaign_gallery_menu_item_show_prologue_text: {
                showPrologue();
                result = true;
                break;
            }

            default: {
                result = super.onMenuItemSelected(featureId, item);
            }
        }
        return result;
    }

    private void showPrologue() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CampaignGalleryScreen.this);
        dialogBuilder.setTitle(R.string.screen_campaign_gallery_prologue_dialog_title);
        dialogBuilder.setMessage(R.string.prologue_text);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showAdDialog() {
        adDialog.show();
    }

    private void createAdDialog() {
        // The positive button opens the store details page for that package; the negative button
        // does nothing more than close the dialog.
        openPitmanOnMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.miletec.digger"));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.screen_campaign_gallery_ad_dialog_text);
        builder.setPositiveButton(R.string.screen_campaign_gallery_ad_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startActivity(openPitmanOnMarket);
            }
        });
        builder.setNegativeButton(R.string.screen_campaign_gallery_ad_dialog_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        adDialog = builder.create();
    }

    private void launchMission() {
        Intent intent = new Intent(this, GameActionScreen.class);

        Mission missionToLaunch = linearMissions.get(lastSelectedMissionIndex);
        // Looks up the ambient sound file name and the list of images to ignore from the mission's
        // visual properties.
        String ambientSoundsFileName = missionToLaunch.getVisualProperty("level_ambient_sounds");
        String imagesToIgnore = missionToLaunch.getVisualProperty("images_to_ignore");
        intent.putExtra(GameActionData.PARAMETER_LEVEL_ID, missionToLaunch.getLevelFileId());
        // getIdentifier gives 0 when no xml resource of that name exists in the package.
        intent.putExtra(GameActionData.PARAMETER_AMBIENT_SOUNDS_ID, getResources().getIdentifier(ambientSoundsFileName, "xml", "com.miletec.pitman"));
        // A space-separated property becomes an array, so "a b" is sent as {"a", "b"}; when the
        // property is missing, null is sent.
        intent.putExtra(GameActionData.PARAMETER_IMAGES_TO_IGNORE_ID, imagesToIgnore != null ? imagesToIgnore.split(" ") : null);

        // Both the game and the results screen are started with request code 1, and
        // onActivityResult tells them apart by result code only.
        startActivityForResult(intent, 1);
    }

    private void showTop() {
        // Scores are looked up by a path made from the campaign file name and the selected
        // mission's name.
        String pathItem = ScoringItemPathBuilder.getItemPath(
            campaignFileName,
            linearMissions.get(lastSelectedMissionIndex).getName());

        scoringTool.showWorldTop(pathItem);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An empty Intent stands in for a missing result so data.getExtras() can still be called
        // below.
        if (null == data) {
            data = new Intent();
        }

        switch (resultCode) {
            case GameActionData.RETURN_WIN : {
                handleActivityResultWin(data.getExtras());
                break;
            }
            case GameActionData.RETURN_LOST : {
                handleActivityResultLost(data.getExtras());
                break;
            }
            // The results screen answers with this code to play the same selected mission again.
            case MissionResultsScreen.RESULT_REPLAY : {
                //Start the game action activity again
                launchMission();
                break;
            }
            default : {
                break;
            }
        }
    }

    /**
     * Handles the win-returned bundle from a launched game action.
     * @param win - the bundle returned from the nested game action.
     */
    public void handleActivityResultWin(final Bundle win) {
        // Win path: records statistics with every status flag false and the returned score, marks
        // the mission finished, records and saves the advance, then opens the results screen.
        int missionScore = win.getInt(MissionResultsScreen.PARAMETER_MISSION_SCORE);

        Mission mission = linearMissions.get(lastSelectedMissionIndex);

        //Marking the mission finish and use its event for the campaign advance ending.
        MissionStatistics missionStatistics = new MissionStatistics(new boolean[MissionStatistics.STATUSES_COUNT], missionScore);
        // Finishing the mission may fire unlockers, which update the status list and the
        // thumbnails while this screen is still alive.
        mission.finished(missionStatistics);
        campaignAdvance.missionFinished(mission.getName(), missionStatistics);
        campaignAdvance.save();

        //Go to the next screen
        String launchedMissionName = mission.getName();

        Intent intent = new Intent(this, MissionResultsScreen.class);
        intent.putExtra(MissionResultsScreen.PARAMETER_MISSION_RESULT_TYPE, MissionResultsScreen.MISSION_WIN);
        intent.putExtra(MissionResultsScreen.PARAMETER_MISSION_NAME, launchedMissionName);
        intent.putExtra(MissionResultsScreen.PARAMETER_MISSION_SCORE, missionScore);
        intent.putExtra(MissionResultsScreen.PARAMETER_CHAPTER_NAME, campaignFileName);

        String epilogueStringName = mission.getVisualProperty("level_epilogue_text_id");
        // The epilogue extra is added only when the mission defines one.
        if (epilogueStringName != null) {
            intent.putExtra(MissionResultsScreen.PARAMETER_MISSION_EPILOGUE, epilogueStringName);
        }

        startActivityForResult(intent, 1);
    }

    /**
     * Handles the loss-returned bundle from a launched game action.
     * @param loss - the bundle returned from the nested game action.
     */
    public void handleActivityResultLost(final Bundle loss) {
        // Loss path: nothing is recorded in the advance; only the results screen is opened, and
        // its answer returns to onActivityResult.
        int missionScore = loss.getInt(MissionResultsScreen.PARAMETER_MISSION_SCORE);

        Mission mission = linearMissions.get(lastSelectedMissionIndex);

        String launchedMissionName = mission.getName();

        Intent intent = new Intent(this, MissionResultsScreen.class);
        intent.putExtra(MissionResultsScreen.PARAMETER_MISSION_RESULT_TYPE, MissionResultsScreen.MISSION_LOOSE);
        intent.putExtra(MissionResultsScreen.PARAMETER_MISSION_NAME, launchedMissionName);
        intent.putExtra(MissionResultsScreen.PARAMETER_MISSION_SCORE, missionScore);
        intent.putExtra(MissionResultsScreen.PARAMETER_CHAPTER_NAME, campaignFileName);

        //Launch the gameover screen and get the following game navigation.
        startActivityForResult(intent, 1);
    }

    /**
     * Custom adapter for the static galleries.
     */
    @SuppressWarnings("deprecation")
    private static final class CampaignGalleryAdapter extends BaseAdapter {
        /**
         * Thumbnails are drawn at a fixed 96 by 96 size and fitted to the center.
         */
        private static final int LEVEL_IMAGE_WIDTH = 96;
        private static final int LEVEL_IMAGE_HEIGHT = 96;
        private static final int LOCKED_LEVEL_IMAGE = R.drawable.level_thumb_locked;
        private Context context = null;
        /**
         * Drawable resource ids, one for each mission in linear order; every entry starts as the
         * locked image and is swapped when that mission unlocks.
         */
        private final ArrayList<Integer> pictures = new ArrayList<Integer>();
        private int galleryItemBackground;

        private CampaignGalleryAdapter(final Context currentContext,
        final ArrayList<Mission> campaignMissions) {
            this.context = currentContext;

            TypedArray typedArray = currentContext.obtainStyledAttributes(R.styleable.some_fucking_stupid_gallery_thing_wich_was_thrown_out_by_google_since_one_dot_one_but_all_docs_and_tutorials_still_using_it_so_i_define_it_here_manually);
            // The gallery item background is read from the first attribute of that styleable; 0 is
            // used when it is not set.
            this.galleryItemBackground = typedArray.getResourceId(0, 0);
            typedArray.recycle();

            pictures.ensureCapacity(campaignMissions.size());

            //Fill the pictures array with the pictures of the "locked storage" pictures
            for (int i=0; i<campaignMissions.size(); ++i) {
                final int index = i;
                Mission mission = campaignMissions.get(i);

                pictures.add(LOCKED_LEVEL_IMAGE);
                // The thumbnail name is read now and captured in the unlocker, so the drawable
                // lookup waits until unlock time.
                final String levelImageFileName = mission.getVisualProperty("level_thumbnail");
                // The cast needs initializeMissions to have installed the composite unlockers
                // already.
                CompositeMissionUnlocker unlocker = (CompositeMissionUnlocker)mission.getUnlocker();
                unlocker.addUnlocker(
                    new MissionExitUnlocker() {
                        @Override
                        public void unlock() {
                            changePicture(index, levelImageFileName);
                        }
                    });
            }
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int item) {
            // Returns the drawable resource id at that position.
            return pictures.get(item);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View reuseView, ViewGroup parent) {
            ImageView imageView = null;
            // Reuses the recycled view only when it is an ImageView; otherwise a fresh one is
            // made.
            if (reuseView != null && reuseView instanceof ImageView) {
                imageView = (ImageView)reuseView;
            } else {
                imageView = new ImageView(context);
            }

            imageView.setImageResource(pictures.get(position));
            imageView.setLayoutParams(new Gallery.LayoutParams(LEVEL_IMAGE_WIDTH, LEVEL_IMAGE_HEIGHT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundResource(galleryItemBackground);

            return imageView;
        }

        public void changePicture(final int index, final String levelImageFileName) {
            // Rejects indexes outside the list before writing into it.
            if (index < 0 || pictures.size() <= index) {
                throw new IndexOutOfBoundsException("Bad picture index!");
            }

            pictures.set(index, getLevelImageFileId(levelImageFileName));
            // Tells the gallery to redraw, so the new thumbnail shows at once.
            this.notifyDataSetChanged();
        }

        private int getLevelImageFileId(final String levelImageFileName) {
            // Gives 0 when no drawable of that name exists in the package.
            return context.getResources().getIdentifier(levelImageFileName, "drawable", "com.miletec.pitman");
        }
    }

    /**
     * Describes the unlocker which stores in it the list of another unlockers and unlocks them all in its liberation.
     */
    private static class CompositeMissionUnlocker
            implements MissionExitUnlocker {
        private final ArrayList<MissionExitUnlocker> unlockers = new ArrayList<MissionExitUnlocker>();

        public void addUnlocker(final MissionExitUnlocker missionUnlocker) {
            unlockers.add(missionUnlocker);
        }

        @Override
        public void unlock() {
            // Calls the child unlockers in the order they were added: in this screen, the status
            // flag first, then the thumbnail.
            for (MissionExitUnlocker unlocker : unlockers) {
                unlocker.unlock();
            }
        }
    }
}
