/*
 * Supplies two tabs to a ViewPager: page 0 is a SystemMusic_Fragment titled SYSTEM and page 1 is
 * an ExternalMusic_Fragment titled EXTERNAL. getItem builds a new fragment on each call and stores
 * it in the matching field, and any other position yields null.
 */
package apps.suitwear.photocallerfullscreen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import apps.suitwear.photocallerfullscreen.Fragment.ExternalMusic_Fragment;
import apps.suitwear.photocallerfullscreen.Fragment.SystemMusic_Fragment;

public class MusicPagerAdapter extends FragmentPagerAdapter
{

    SystemMusic_Fragment systemFragment;

    ExternalMusic_Fragment externalFragment;

    public MusicPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public int getCount()
    {
        // Has to match the positions that getItem and getPageTitle handle.
        return 2;
    }

    @Override
    public Fragment getItem(int position)
    {
        if (position == 0)
        {
            systemFragment = new SystemMusic_Fragment();

            return systemFragment;

        }
        else if (position == 1)
        {

            externalFragment = new ExternalMusic_Fragment();
            return externalFragment;

        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {

        if (position == 0)
            return "SYSTEM";
        else if (position == 1)
            return "EXTERNAL";
        else
            return null;

    }
}
