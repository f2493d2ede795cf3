/*
 * Shows, in a list with checkboxes, the accounts that the signed-in Twitter user follows and that
 * follow the user back. The constructor starts a task that fetches the followed account IDs into
 * m_ids. On success that task calls getNewPage, which raises m_isAppending and runs a lookup task
 * over the next slice of up to FRIENDSHIP_PAGE_SIZE IDs; each mutual follower is then added to the
 * adapter from the main thread. While m_isAppending is set, getCount, getItemViewType and getView
 * add a spinner row after the last real item. Check marks are kept by position in
 * m_checkedItemPositions, apart from the row views.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import twitter4j.Friendship;
import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

/**
 * The adapter backing the twitter list view. This is a single page lookup reference implementation.
 * This adapter has a max count of the user's follow count, and then app specific logic to 
 * only show mutual followers. 
 */
class TwitterMutualFollowerAdapter extends ArrayAdapter<Friendship>
{
    private static final String CLASS_TAG = "TwitterAdapter";
    
    /**
     * View types returned by getItemViewType; getViewTypeCount must stay 2 so that a recycled
     * spinner row is never handed to getView for a regular row.
     */
    private static final int REGULAR_ITEM_TYPE = 0;
    private static final int PROGRESS_ITEM_TYPE = 1;

    // number of user IDs passed to a single friendship lookup call
    private static final int FRIENDSHIP_PAGE_SIZE = 100; 

    /**
     * IDs that the RelativeLayout rules in getView use to put the name beside the checkbox and the
     * screen name below the name; they need only be unique within one row.
     */
    private static final int CHECKBOX_ID = 0x1;
    private static final int NAME_TEXT_ID = 0x2;

    /**
     * IDs of the accounts the user follows, set by GetFriendsAsyncTask on a background thread;
     * null until that task succeeds, and the lookup task runs only after that.
     */
    long[] m_ids;

    /**
     * Start of the next slice of m_ids to look up; it moves only after a lookup call returns, so a
     * failed call leaves it in place.
     */
    private int m_friendsIdsIndex = 0;

    /**
     * True while a lookup is running; it adds the spinner row and keeps getNewPage from starting a
     * second lookup.
     */
    private AtomicBoolean m_isAppending = new AtomicBoolean();

    /**
     * Check state keyed by list position, not by account; positions never set read as false.
     */
    private SparseBooleanArray m_checkedItemPositions = new SparseBooleanArray();

    public TwitterMutualFollowerAdapter(final Context context)
    {
        // Resource 0 is passed because getView builds every row in code.
        super(context, 0);

        // The list stays empty until both the ID fetch and the first lookup have finished.
        new GetFriendsAsyncTask(context).execute();
    }

    @Override
    public int getCount()
    {
        // With 3 loaded friendships and a lookup running, this returns 4, and position 3 is the
        // spinner row.
        return (m_isAppending.get()) ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(final int position)
    {
        // Positions at or past the real item count, that is the spinner row, cannot be selected.
        return (position < super.getCount()) ? super.isEnabled(position) : false;
    }

    @Override
    public int getItemViewType(final int position)
    {
        return (position < super.getCount()) ? REGULAR_ITEM_TYPE : PROGRESS_ITEM_TYPE;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent)
    {
        final Context context = getContext();
        // super.getCount() is the first position past the real items, so this branch handles only
        // the spinner row.
        if (position == super.getCount())
        {
            if (view == null)
            {
                final LinearLayout layout = new LinearLayout(context);
                layout.setGravity(Gravity.CENTER);

                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                progressBar.setIndeterminate(true);
                layout.addView(progressBar);
                view = layout;
            }
        }
        else
        {
            // Used only to turn TITLE_TEXT_VIEW_PADDING_DP into pixels for the name padding.
            final Resources res = new Resources(context);
            RelativeLayout.LayoutParams lp;

            TextView textViewName;
            TextView textViewScrName;
            CheckBox checkBox;
            TwitterAdapterItem item;
            // A new row has its views built once and kept in a TwitterAdapterItem set as the row's
            // tag, so recycled rows skip the building.
            if (view == null)
            {
                item = new TwitterAdapterItem();
                final RelativeLayout rl = new RelativeLayout(context);
                rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

                checkBox = new CheckBox(context);
                checkBox.setId(CHECKBOX_ID);
                // Not focusable or clickable, so taps go to the list row; the shown state is set
                // from getChecked further down.
                checkBox.setFocusable(false);
                checkBox.setClickable(false);
                rl.addView(checkBox);
                item.setCheckBox(checkBox);

                textViewName = new TextView(context);
                textViewName.setId(NAME_TEXT_ID);
                textViewName.setTextAppearance(context, android.R.style.TextAppearance_Large);
                final int padding = res.dpToPx(Resources.TITLE_TEXT_VIEW_PADDING_DP);
                textViewName.setPadding(padding, padding, padding, 0);
                lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.RIGHT_OF, CHECKBOX_ID);
                // Anchored both right of the box and to the parent's right edge, so the text width
                // is bounded by the space between them.
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                textViewName.setLayoutParams(lp);
                rl.addView(textViewName);
                item.setNameText(textViewName);

                textViewScrName = new TextView(context);
                textViewScrName.setPadding(padding, 0, 0, padding);
                lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, NAME_TEXT_ID);
                lp.addRule(RelativeLayout.RIGHT_OF, CHECKBOX_ID);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                textViewScrName.setLayoutParams(lp);
                rl.addView(textViewScrName);
                item.setScreenNameText(textViewScrName);

                view = rl;
                rl.setTag(item);
            }
            else
            {
                item = (TwitterAdapterItem) view.getTag();
                // A recycled row without a tag is returned as it is, without binding this
                // position's data.
                if (item == null)
                {
                    return view;
                }
                textViewName = item.getNameText();
                textViewScrName = item.getScreenNameText();
                checkBox = item.getCheckBox();
            }

            // Binding runs for new and recycled rows alike, since a recycled row still shows the
            // data of its earlier position.
            final Friendship user = getItem(position);
            item.setFriendship(user);
            textViewName.setText(user.getName());
            textViewScrName.setText("@" + user.getScreenName());
            // The check state follows the position, not the Friendship, because
            // m_checkedItemPositions is keyed by position.
            checkBox.setChecked(getChecked(position));
        }
        return view;
    }

    /**
     * Called only from GetFriendsAsyncTask.onPostExecute after the IDs loaded, so m_ids is set
     * whenever the lookup runs.
     */
    private void getNewPage()
    {
    	if (!m_isAppending.get())
    	{
    		m_isAppending.set(true);
	
	        new FriendshipLookupAsyncTask(getContext().getApplicationContext()).execute((Void) null);
    	}
    }

    public boolean getChecked(final int position)
    {
        return m_checkedItemPositions.get(position);
    }

    public void setChecked(final int position, final boolean checked)
    {
        m_checkedItemPositions.put(position, checked);
    }

    /**
     * Returns the adapter's own array, not a copy, so a caller's changes alter the check marks
     * shown.
     */
    public SparseBooleanArray getCheckedItemPositions()
    {
        return m_checkedItemPositions;
    }

    /**
     * Fetches the followed IDs off the main thread, then shows an error toast or starts the first
     * lookup.
     */
    protected class GetFriendsAsyncTask extends AsyncTask<Void, Void, Void>
    {
        private IllegalStateException m_exception;
        TwitterException m_twitterException = null;
        private Context m_context;

        public GetFriendsAsyncTask(Context context)
        {
            // The application context is kept for the toasts shown in onPostExecute.
            m_context = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(final Void... unused)
        {
            Log.d(CLASS_TAG, "GetFriendsAsyncTask::doInBackground");
            try
            {
                final Twitter twitter = TwitterFactory.getSingleton();
                Log.d(CLASS_TAG, "ID: " + twitter.getId());

                // -1 asks for the first page of Twitter's cursored ID list; no later page is
                // requested here.
                final long cursor = -1;
                final IDs ids = twitter.getFriendsIDs(cursor);

                m_ids = ids.getIDs();
                Log.d(CLASS_TAG, "IDs: " + m_ids.length);
            }
            catch (IllegalStateException ise)
            {
                // Failures are stored for onPostExecute, which runs on the main thread where
                // toasts can be shown.
                Log.e(CLASS_TAG, ise.getMessage());
                m_exception = ise;
            }
            catch (TwitterException te)
            {
                Log.w(CLASS_TAG, te.getMessage());
                m_twitterException = te;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            Log.d(CLASS_TAG, "GetFriendsAsyncTask::onPostExecute");
            // The rate-limit case is tested first, since the general error branch below would
            // match it too.
            if (m_twitterException != null && m_twitterException.exceededRateLimitation())
            {
            	Toast.makeText(m_context, Resources.TWITTER_RATE_LIMIT_MESSAGE, Toast.LENGTH_SHORT).show();
            }
            else if (m_twitterException != null || m_exception != null)
            {
            	Toast.makeText(m_context, Resources.TWITTER_ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
            else
            {
                getNewPage();
            }

        }
    }

    /**
     * Looks up one slice of m_ids in a single call and adds each account that also follows the
     * user.
     */
    protected class FriendshipLookupAsyncTask extends AsyncTask<Void, Friendship, Void>
    {
    	TwitterException m_twitterException = null;
    	private Context m_context;

    	public FriendshipLookupAsyncTask(Context context)
    	{
    		m_context = context;
    	}
    	
        @Override
        protected Void doInBackground(final Void... unused)
        {
            Log.d(CLASS_TAG, "FriendshipLookupAsyncTask::doInBackground");
            try
            {
                // With 250 IDs and m_friendsIdsIndex at 200, 200 + 100 exceeds 250, so maxIndex is
                // 250 and 50 IDs are sent; from index 0 it would be 100.
                final int maxIndex = (m_friendsIdsIndex + FRIENDSHIP_PAGE_SIZE > m_ids.length) ? m_ids.length
                        : m_friendsIdsIndex + FRIENDSHIP_PAGE_SIZE;
                final long[] ids = Arrays.copyOfRange(m_ids, m_friendsIdsIndex, maxIndex);
                final Twitter twitter = TwitterFactory.getSingleton();
                final ResponseList<Friendship> users = twitter.lookupFriendships(ids);

                for (final Friendship user : users)
                {
                    // isFollowedBy marks an account that follows the user, which makes the pair
                    // mutual.
                    if (user.isFollowedBy())
                    {
                        // publishProgress hands each match to onProgressUpdate on the main thread,
                        // so the adapter is not changed from this background thread.
                        publishProgress(user);
                    }
                }
                m_friendsIdsIndex = maxIndex;
            }
            catch (TwitterException te)
            {
                Log.e(CLASS_TAG, te.getMessage());
                m_twitterException = te;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(final Friendship... users)
        {
            Log.d(CLASS_TAG, "FriendshipLookupAsyncTask::onProgressUpdate");
            for (final Friendship u : users)
            {
                // ArrayAdapter.add appends the item and, by default, notifies the list of the
                // change.
                TwitterMutualFollowerAdapter.this.add(u);
            }
        }

        @Override
        protected void onPostExecute(final Void unused)
        {
            Log.d(CLASS_TAG, "FriendshipLookupAsyncTask::onPostExecute");
            // Only the rate limit gets a toast; any other lookup error is just logged in
            // doInBackground.
            if (m_twitterException != null && m_twitterException.exceededRateLimitation())
            {
                Toast.makeText(m_context, Resources.TWITTER_RATE_LIMIT_MESSAGE,
                        Toast.LENGTH_SHORT).show();
            }

            // The spinner row goes before the list is told, so the count it reads is the final one.
            m_isAppending.set(false);
            TwitterMutualFollowerAdapter.this.notifyDataSetChanged();
        }
    }

}
