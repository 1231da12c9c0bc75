/*
 * Lists the available campaigns as buttons and opens the campaign gallery for the one the user
 * picks, or straight away when there is only one. onCreate reads the profile id from the launching
 * intent, builds the list with parseCampaignsList and adds one button per entry to the list
 * layout. parseCampaignsList walks the list file and keeps each named campaign file that resolves
 * to an xml resource and passes Campaign.parseRootTagOrNull. The gallery intent from
 * makeCampaignLaunchIntent carries both the campaign file id and the profile id.
 */
package com.miletec.pitman;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletec.framework.campaign.Campaign;
import com.miletec.framework.util.tech.Pair;
import com.miletec.framework.util.tech.XmlNodeVisitor;
import com.miletec.framework.util.tech.XmlTraversal;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class CampaignSelectionScreen extends Activity {
	/**
	 * Intent extra key for the profile id; onCreate reads it with Bundle.getInt, so a missing key
	 * gives 0.
	 */
	public static final String PARAMETER_GAMER_PROFILE_ID = "com.miletec.pitman.CampaignSelectionScreen.profile_id";
	
	/**
	 * Logs the error and swaps the whole content view for a plain error TextView, so the list
	 * layout can no longer be found afterwards.
	 */
	private void loadFailed(String error) {
		Log.e("CampaignSelectionScreen", error);
		TextView errorTxtView = new TextView(this);
		errorTxtView.setText("Internal error: failed to load campaign list");
		setContentView(errorTxtView);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView( R.layout.screen_campaign_selection );
		final int profileId = getIntent().getExtras().getInt(PARAMETER_GAMER_PROFILE_ID);
		// Each pair holds a campaign's display name and its xml resource id, in the order the list
		// file yields them.
		final ArrayList<Pair<String, Integer>> campaignsList = parseCampaignsList(R.xml.campaigns_list);
		// With exactly one campaign the gallery opens at once under request code 1; when it
		// returns, onActivityResult finishes this screen. The buttons are still built below.
		if( 1 == campaignsList.size() ) {
			startActivityForResult(makeCampaignLaunchIntent(campaignsList.get(0).getSecond(), profileId), 1);
		}
		final LinearLayout campaignsListLayout = (LinearLayout)findViewById(R.id.screen_campaign_selection_campaigns_list);
		// A failed load has replaced the list layout with its error text.
		if( null == campaignsListLayout ) {
			return;
		}
		// Shared by every button: full parent width, height wrapped to the text.
		final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		for( final Pair<String, Integer> campaign: campaignsList ) {
			final Button selectCampaignButton = new Button(this);
			selectCampaignButton.setText( campaign.getFirst() );	//campaign name
			selectCampaignButton.setTextColor( getResources().getColor(R.color.gui_btn_text_color) );
			selectCampaignButton.setBackgroundResource( R.drawable.digger_gui_button_selector );
			selectCampaignButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opened without a result, so going back from the gallery returns to this
					// list.
					startActivity( makeCampaignLaunchIntent(campaign.getSecond(), profileId) );
				}
			} );
			campaignsListLayout.addView(selectCampaignButton, buttonLayoutParams);
		}
	}

	private Intent makeCampaignLaunchIntent(final int campaignFileId, final int profileId) {
		final Intent result = new Intent(this, CampaignGalleryScreen.class);
		result.putExtra(CampaignGalleryScreen.PARAMETER_CAMPAIGN_FILE_ID, campaignFileId);
		result.putExtra(CampaignGalleryScreen.PARAMETER_GAMER_PROFILE_ID, profileId);
		return result;
	}
	
	/**
	 * Finishes on any result; only the single-campaign launch above uses startActivityForResult.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		finish();
	}
	
	private ArrayList<Pair<String, Integer>> parseCampaignsList(final int listFileId) {
		final ArrayList<Pair<String, Integer>> result = new ArrayList<Pair<String, Integer>>(2);
		final Resources resources = getResources();
		
		XmlResourceParser xmlFile = null;
		try {
			xmlFile = resources.getXml(R.xml.campaigns_list);
			// XmlTraversal drives the visitor over the nodes selected by the "file" and
			// "campaigns" tag names; each visit adds at most one entry.
			XmlTraversal.visitNodes("file", "campaigns", xmlFile, new XmlNodeVisitor() {
				@Override
				public void visit(XmlPullParser nodeHolder) throws IOException, XmlPullParserException {
					// The parser is on the node's start tag; one next() moves it to the text event
					// holding the campaign file name.
					nodeHolder.next(); // move to the text content of the node
					final String campaignFileName = nodeHolder.getText();
					final int campaignFileId = resources.getIdentifier(campaignFileName, "xml", "com.miletec.pitman");
					// getIdentifier returns 0 when the package has no xml resource of that name;
					// such a name is logged and skipped.
					if( 0 == campaignFileId ) {
						Log.e("CampaignSelectionScreen", String.format("failed to find campaign file %s", campaignFileName));
					} else {
						// The first value of the parsed pair becomes the button label; a null
						// result marks the file as invalid and it is skipped.
						final Pair<String, String> campaignMetaData = Campaign.parseRootTagOrNull(resources.getXml(campaignFileId));
						if( null != campaignMetaData ) {
							result.add( new Pair<String, Integer>(campaignMetaData.getFirst(), campaignFileId) );
						} else {
							Log.e("CampaignSelectionScreen", String.format("campaign file %s has invalid content", campaignFileName));
						}
					}
				}
			});
		} catch( final Exception ex ) {
			// Any exception stops the traversal; entries added before it are kept and the error
			// view is shown.
			loadFailed(ex.getMessage());
		} finally {
			// Closes the list parser on both the normal and the exception path.
			if( null != xmlFile ) {
				xmlFile.close();
			}
		}
		
		// An empty list, also after a failed load, throws from here and so out of onCreate.
		if(result.size() <= 0) {
			throw new RuntimeException("Campaign list is empty!");
		}
		
		return result;
	}
}
