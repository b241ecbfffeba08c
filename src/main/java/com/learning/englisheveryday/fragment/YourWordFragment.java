/*
 * Lists saved vocabulary entries from the local database, filters them as the user types, and lets
 * each entry open the episode it came from. The full list is read from the database once and
 * cached in _vocabularies, and every filter pass scans that cache. Tapping the heart on a row adds
 * or removes a "word:meaning" entry in a semicolon-separated string kept in the activity's private
 * preferences. The back key returns to an EpisodeCategoryFragment.
 */
package com.learning.englisheveryday.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.Vocabulary;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class YourWordFragment extends Fragment {

    ArrayList<Vocabulary> _vocabularies;
    View view;

    /**
     * Loads all vocabularies on the first call and returns the same cached list afterwards. Later
     * database changes are not seen by this fragment instance.
     */
    public ArrayList<Vocabulary> Vocabularies() {
        if(_vocabularies==null) {
            _vocabularies = AppController.getInstance().getDBHelper().getAllVocabularies();
        }
        return _vocabularies;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The paid layout is used when ads are hidden. Both layouts are expected to hold the list,
        // search box and ad view ids used below.
        if(!Utils.getIsHideAds())
            view = inflater.inflate(R.layout.your_word, container, false);
        else
            view = inflater.inflate(R.layout.your_word_pay, container, false);

        // Binds the list once at creation. Typing in the search box rebinds it through the watcher
        // below.
        ArrayList<Vocabulary> vocabularies=getVocabulary("");

        final ListView listViewVocabulary=(ListView)view.findViewById(R.id.list_yourword);
        VocabularyArrayAdapter adapter = new VocabularyArrayAdapter(getActivity(),vocabularies);
        listViewVocabulary.setAdapter(adapter);

        // The root must be focusable and hold focus for the key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // The back key is consumed by returning true after the fragment swap. Other keys
                // return false so normal handling continues.
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Fragment fragment=new EpisodeCategoryFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("category","HomePage");

                    if (fragment != null) {
                        fragment.setArguments(bundle);

                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.content, fragment);
                        // commitAllowingStateLoss lets the swap go ahead even after the activity
                        // has saved its state.
                        ft.commitAllowingStateLoss();
                    }

                    return true;
                }

                return false;
            }
        } );

        final EditText txtSearch=(EditText)view.findViewById(R.id.vocab_search);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change reads the whole box text and sets a new adapter over a freshly
                // filtered list, so the list is rebuilt on every keystroke.
                String keyword=txtSearch.getText().toString();
                ArrayList<Vocabulary> vocabularies=getVocabulary(keyword);
                VocabularyArrayAdapter adapter = new VocabularyArrayAdapter(getActivity(),vocabularies);
                listViewVocabulary.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // With ads hidden, the ad view is collapsed if present. Otherwise an ad is requested for
        // the ad view already in the layout.
        if(Utils.getIsHideAds())
        {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            if(mAdView!=null) mAdView.setVisibility(View.GONE);
        }
        else
        {
            if(!Utils.getIsHideAds())
                generateAds(view);
        }


        return view;
    }

    private void generateAds(View view)
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        if(mAdView!=null) mAdView.loadAd(adRequest);
    }

    /**
     * Keeps the entries whose word, meaning, episode name or episode category contains the
     * keyword, matched case-sensitively. For example, "run" keeps an entry meaning "to run fast"
     * but not one whose word is "Run". The else branch returns the cached list itself rather than
     * a copy, so an adapter built from it shares that list.
     */
    private ArrayList<Vocabulary> getVocabulary(String keyword)
    {
        ArrayList<Vocabulary> vocabularyArrayList=new ArrayList<Vocabulary>();
        if(keyword!="")
        {
            for (int i=0;i<Vocabularies().size();i++)
            {
                if(Vocabularies().get(i).getVocab().contains(keyword)
                        ||Vocabularies().get(i).getMean().contains(keyword)
                        ||Vocabularies().get(i).getEpisodeName().contains(keyword)
                        ||Vocabularies().get(i).getEpisodeCategory().contains(keyword)
                        )
                    vocabularyArrayList.add(Vocabularies().get(i));
            }
        }
        else
        {
            vocabularyArrayList=Vocabularies();
        }

        return vocabularyArrayList;
    }

    /**
     * Builds each row from a freshly inflated layout: the word, its meaning, a heart button, and a
     * clickable block showing the source episode and category.
     */
    public class VocabularyArrayAdapter extends ArrayAdapter<Vocabulary> {
        private final Activity context;
        private final ArrayList<Vocabulary> vocabularies;

        public VocabularyArrayAdapter(Activity context, ArrayList<Vocabulary> _vocabularies) {
            super(context, R.layout.row_vocabulary, _vocabularies);
            this.context = context;
            vocabularies = _vocabularies;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Vocabulary vocab=vocabularies.get(position);
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.row_vocabulary, parent, false);
            TextView txtVocabulary= (TextView) rowView.findViewById(R.id.vocab);
            txtVocabulary.setText(vocab.getVocab());

            TextView txtMean= (TextView) rowView.findViewById(R.id.mean);
            txtMean.setText(vocab.getMean());

            final ImageButton imgLove= (ImageButton) rowView.findViewById(R.id.love);
            // Every row starts with the filled heart; the preferences are not read when the row is
            // bound.
            imgLove.setImageResource(R.drawable.loved);

            LinearLayout lnlContainerEpisodes=(LinearLayout)rowView.findViewById(R.id.lnl_episodes);
            LinearLayout lnlEpisodes=new LinearLayout(context);
            lnlEpisodes.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams linearLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lnlEpisodes.setLayoutParams(linearLayoutParams);

            // The episode and category lines are added only when present, so an entry with neither
            // gets an empty clickable block.
            if(vocab.getEpisodeName()!=null && !vocab.getEpisodeName().equals(""))
            {
                TextView txtView=new TextView(context);
                txtView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;<b>Episode</b>: <font color='teal'>" + vocab.getEpisodeName() + "</font>"));
                lnlEpisodes.addView(txtView);
            }

            if(vocab.getEpisodeCategory()!=null && !vocab.getEpisodeCategory().equals(""))
            {
                TextView txtView=new TextView(context);
                txtView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;<b>Category</b>: <font color='teal'>" + vocab.getEpisodeCategory() + "</font>"));
                lnlEpisodes.addView(txtView);
            }

            // Opens the detail screen with the entry's episode id, category and name. Unlike the
            // search list, no episode list is passed.
            lnlEpisodes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String episodeId =vocab.getEpisodeId();
                    Intent episodedetail = new Intent(getActivity(), EpisodeDetailActivity.class);
                    Bundle bundle1=new Bundle();
                    bundle1.putString("id",episodeId);
                    bundle1.putString("category",vocab.getEpisodeCategory());
                    bundle1.putString("episodename",vocab.getEpisodeName());
                    episodedetail.putExtras(bundle1);
                    startActivity(episodedetail);
                }
            });

            lnlContainerEpisodes.addView(lnlEpisodes);

            // Toggles this entry in the preference string, where entries are "word:meaning" joined
            // by ";". For example, with "cat:feline;dog:canine" stored, a tap on cat leaves
            // "dog:canine". A tap on "sun:star" instead appends it, giving
            // "cat:feline;dog:canine;sun:star".
            imgLove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ImageButton imgLove=(ImageButton)v;
                    // getPreferences uses a file private to the hosting activity class, so these
                    // values are kept per activity.
                    SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                    String yourVocabularies = sharedPref.getString(getString(R.string.your_vocabulary),"");


                    if(!yourVocabularies.isEmpty())
                    {

                        // Splitting on ";" turns the stored string back into a list of entries.
                        ArrayList<String> lovesword=new ArrayList<String>(Arrays.asList(yourVocabularies.split(";")));
                        if (lovesword.contains(vocab.getVocab() + ":" + vocab.getMean()) == false)
                        {
                            lovesword.add(vocab.getVocab() + ":" + vocab.getMean());
                            imgLove.setImageResource(R.drawable.loved);
                        }
                        else
                        {
                            for (int i=0;i<lovesword.size();i++)
                            {
                                if(lovesword.get(i).equals(vocab.getVocab() + ":" + vocab.getMean()))
                                {
                                    lovesword.remove(i);
                                    imgLove.setImageResource(R.drawable.love);
                                }
                            }
                        }

                        //create new loveword:
                        String adding="";
                        // Joins the entries with a ";" after each one, then strips the final
                        // separator. An emptied list gives an empty string.
                        for (String loveword:lovesword)
                        {
                            adding+=loveword+";";
                        }

                        if(adding.endsWith(";"))
                            adding=adding.substring(0,adding.length()-1);

                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString(getString(R.string.your_vocabulary), adding);
                        editor.commit();
                    }
                    else
                    {
                        // With nothing stored yet, this entry becomes the whole string and the
                        // heart is filled.
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString(getString(R.string.your_vocabulary), vocab.getVocab() + ":" + vocab.getMean());
                        editor.commit();
                        imgLove.setImageResource(R.drawable.loved);
                    }


                }
            });

            return rowView;
        }
    }
}
