/*
 * Lists favorited index entries, loaded in tiers up to the max_degree argument. When voting is
 * enabled, the voting display type is removed from the "type" argument before loading. loadContent
 * configures an IndexWithSubtitlesAdapter from CONFIG flags and max_degree, adds it to
 * mergeAdapter and reloads the loaders. FavoriteChange events reload the list.
 */
package com.selbero.azimov.fragments;

import android.view.View;

import com.pritelor.config.CONFIG;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.adapter.IndexWithSubtitlesAdapter;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.voting.VotingConfiguration;

import java.util.ArrayList;

/** A list of indexes
*****************************************************************************
*/
public class Favorites_IndexesList_F
    extends Favorites_List_F
 {
     
/* ****************************************************************************/
// Properties
/* ****************************************************************************/
     
    private int getMaxDegree()
    {
        // Bundle.getInt gives 0 when the key is missing; the pager adapter always sets it.
        return getArguments().getInt("max_degree");
    }
     
/* ****************************************************************************/
// Overrides
/* ****************************************************************************/
     
    /** Creates the loader
     * 
     * @return 
     */
    @Override
    protected SqlCursorLoader createCursorLoader()
    {
        String[] types = getArguments().getStringArray("type");
        
        //
        // Exclude the voting type if requested
        //
        VotingConfiguration votingConfig = new VotingConfiguration();

        // Removes every type equal to the voting display type; for example, types {"track",
        // "vote"} with voting type "vote" become {"track"}.
        if(votingConfig.isEnabled())
        {
                
            ArrayList<String> keptTypes = new ArrayList<>();

            for (String s : types)
            {
                if(!s.equals(votingConfig.getDisplayType()))
                {
                    keptTypes.add(s);
                }
            }

            types = keptTypes.toArray(new String[keptTypes.size()]);

        }

        int md = getMaxDegree();

        // The loader receives the filtered types and the tier limit together.
        return IndexFavorites.getTieredFavoritesLoader(getActivity(), types, md);
    }

    /** {@inheritDoc}
     * 
     */
    @Override
    public void loadContent()
    {
        super.loadContent();

        adapter = new IndexWithSubtitlesAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's tag holds the index id as a Long; ids of 0 or below ignore clicks.
                long index_id = (Long) v.getTag();
                if (index_id > 0) {
                    // Header rows are subtracted so selectedPosition indexes adapter rows.
                    selectedPosition = getListView().getPositionForView(v);
                    selectedPosition -= getListView().getHeaderViewsCount();
                    ReplaceInfoUtil.navigateObject(new Index(index_id));
                }
            }
        });

        ((IndexWithSubtitlesAdapter)adapter).
            setGrouped(CONFIG.isFavoritesIndexShowAutoHeader());

        ((IndexWithSubtitlesAdapter)adapter).setShowSectionHeaders
            (CONFIG.isFavoritesIndexShowTierHeader() && getMaxDegree() > 2);

        ((IndexWithSubtitlesAdapter)adapter).
            setUseNameIndex(CONFIG.isFavoritesIndexShowScrollAlphaIndex());
              
        // Added after the adapter settings above. Tier headers show only when the config allows
        // them and max_degree is above 2, so a degree of 2 or less gives a list without tier
        // headers.
        mergeAdapter.addAdapter(adapter);

        updateListVisibility(false);
        reloadLoaders();
    }

/* ****************************************************************************/
// Overrides
/* ****************************************************************************/
    
    /** {@inheritDoc}
     * 
     * @return 
     */
    @Override
    public CharSequence getTitle()
    {
        // Returns an empty title.
        return "";
    }
    
/* ****************************************************************************/
// Event Listeners
/* ****************************************************************************/
    
    /** Reloads the list when a favorite changes
     * 
     * @param e 
     */
    @Subscribe
    public void onStatusChange(FavoriteChange e)
    {
        // Any favorite change reloads the tiered list.
        reloadData();
    }
    
/* ****************************************************************************/
     
}
