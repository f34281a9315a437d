/*
 * Shows the discount list one card at a time in a ViewFlipper and lets the user add the shown
 * discount to the shopping list; the Next/Previous buttons and horizontal flings move between
 * cards. onCreate takes the list from the DM application object, onCreateView wires the views,
 * animations and listeners, and onResume resets to the first discount and binds it through a
 * DiscountCardBinder. The button and fling handlers share position, slide and count: they bind the
 * neighbouring discount into the card chosen by slide, then flip. The counter label is refreshed
 * when the outgoing animation ends, and the ShopDataSource is open only between onResume and
 * onPause.
 */
package com.welrilia.dm.ui.discount;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.welrilia.dm.DM;
import com.welrilia.dm.R;
import com.welrilia.dm.discount.DiscountCardBinder;
import com.welrilia.dm.model.Discount;
import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;

/**
 * Fragment za prikaz popusta
 */
public class DiscountFragment extends Fragment implements OnClickListener,
        OnTouchListener {
    /**
     * Inflated layout, kept so each DiscountCardBinder built in onResume can be given it.
     */
    View rootView;
    private ViewFlipper flipper;
    /**
     * Rebuilt on every onResume and null before the first one, so the navigation handlers depend
     * on onResume having run.
     */
    private DiscountCardBinder slider = null;
    /**
     * The prev pair is loaded from the flipinnext/flipoutnext resources and the next pair from
     * flipinprevious/flipoutprevious; only the two out-animations carry listeners, which update
     * the counter.
     */
    private Animation prevInAnimation, prevOutAnimation, nextInAnimation, nextOutAnimation;
    private Button nextButton, prevButton, addButton;
    private TextView counterText;
    private ArrayList<Discount> discounts = null;
    /**
     * Index into discounts of the card in view; both directions wrap, so it stays within
     * 0..count-1.
     */
    private int position = 0;
    /**
     * Counts 1 to 3 in step with the flipper. It rises with showNext (3 wraps to 1) and falls with
     * showPrevious (1 wraps to 3), and it is 1 while child 0 is displayed.
     */
    private int slide = 1;
    /**
     * Set only in onResume and only for a non-empty list; while it is 0 or 1, buttons and flings
     * leave position and slide unchanged.
     */
    private int count = 0;
    /**
     * Created in onCreateView but opened in onResume and closed in onPause, so add-button inserts
     * happen while it is open.
     */
    private ShopDataSource cart = null;
    protected GestureDetector gestureDetector;

    /**
     * Inicijalizacija fragmenta
     *
     * @param inflater           layout inflater
     * @param container          view container
     * @param savedInstanceState snimljeno stanje
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets fullscreen on the whole activity window.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.popusti, container, false);
        // A recreated view starts on the first discount, with slide 1 matching child 0.
        position = 0;
        slide = 1;
        // Fed by onTouch on the flipper; it turns raw touch events into the callbacks of
        // GestureListener below.
        gestureDetector = new GestureDetector(getActivity(),
                new GestureListener());
        flipper = (ViewFlipper) rootView.findViewById(R.id.ViewFlipper01);
        flipper.setOnTouchListener(this);
        prevInAnimation = AnimationUtils.loadAnimation(this.getActivity(),
                R.anim.flipinnext);
        prevOutAnimation = AnimationUtils.loadAnimation(this.getActivity(),
                R.anim.flipoutnext);

        nextInAnimation = AnimationUtils.loadAnimation(this.getActivity(),
                R.anim.flipinprevious);
        nextOutAnimation = AnimationUtils.loadAnimation(this.getActivity(),
                R.anim.flipoutprevious);
        nextButton = (Button) rootView.findViewById(R.id.Button01);
        prevButton = (Button) rootView.findViewById(R.id.Button02);
        counterText = (TextView) rootView.findViewById(R.id.tvPopustBroj);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        // Only constructed here; every database call waits for cart.open() in onResume.
        cart = new ShopDataSource(getActivity());
        addButton = (Button) rootView.findViewById(R.id.btnAddPop);
        /**
         * listener koji korisniku dozvoljava da doda popust na listu
         */
        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The size check covers an empty list, where this button is also hidden below.
                // Otherwise the discount at position is stored with its id, the "POP" tag, a
                // "manufacturer - name" label, its new price and the constants 1 and 0. It is then
                // recorded, and a toast names it.
                if (discounts.size() > 0) {
                    cart.insertShopItem(discounts.get(position).id, "POP",
                            discounts.get(position).manufacturer + " - "
                                    + discounts.get(position).name,
                            discounts.get(position).newPrice, 1, 0);
                    cart.recordAddToList(discounts.get(position).id, "POP");
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.artikal)
                                    + discounts.get(position).manufacturer
                                    + " - "
                                    + discounts.get(position).name
                                    + getString(R.string.dodat_u_listu),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The counter changes only after the outgoing card finishes animating, not when the flip
        // starts; e.g. position 2 with count 5 shows 3, the od string, then 5.
        nextOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                counterText.setText(Integer.toString(position + 1)
                        + getString(R.string.od)
                        + Integer.toString(count));
            }
        });
        // Same refresh for flips made with the prev animations, plus a debug log line.
        prevOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("PopustiFragment", "Zavrsio Next");
                counterText.setText(Integer.toString(position + 1)
                        + getString(R.string.od)
                        + Integer.toString(count));
            }
        });
        TextView noItems=(TextView)rootView.findViewById(R.id.tvPopustNema);
        // With no discounts, the empty-list text is shown and navigation, counter and add button
        // are hidden; this is decided once, on the list as it is when the view is created.
        if(discounts.size()==0){
            noItems.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
            counterText.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.INVISIBLE);
        }
        ((TextView) rootView.findViewById(R.id.tvTitle)).setTypeface(FontLoader.getFont(1));
        addButton.setTypeface(FontLoader.getFont(1));
        noItems.setTypeface(FontLoader.getFont(0));
        counterText.setTypeface(FontLoader.getFont(0));
        return rootView;
    }

    /**
     * @see android.app.Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        discounts = new ArrayList<Discount>();
        // onCreate runs before onCreateView, so this list is set by the time onCreateView and the
        // add button read its size.
        discounts = ((DM) getActivity().getApplication())
                .getDiscounts();

    }

    /**
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with cart.close() in onPause.
        cart.open();
        // For an empty list a binder is still built with start index 0 and hideAll is called on
        // it; count is left unchanged.
        if (discounts.size() == 0) {
            Log.d("PopustiFragment", "Lista popusta prazna!!!");
            slider = new DiscountCardBinder(getActivity(), discounts, 0,
                    rootView);
            slider.hideAll();
        } else if (discounts.size() > 0) {
            // Taken from the list on each resume, so a changed list size is picked up here.
            count = discounts.size();
            // A resume that keeps the view (back from the background) starts over as well.
            position = 0;
            slide = 1;
            // Shows child 0 so the flipper agrees with slide reset to 1.
            flipper.setDisplayedChild(0);
            // Written with a literal " od " separator; for five discounts it reads "1 od 5".
            counterText.setText(Integer.toString(position + 1) + " od "
                    + Integer.toString(count));
            slider = new DiscountCardBinder(getActivity(), discounts, 0,
                    rootView);
            // Binds discount 0 for the first card before any navigation.
            slider.bindRow(0);
        }
    }

    /**
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        cart.close();
    }

    /**
     * @see android.view.View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        // Next picks the card to bind from slide: slide 1 uses bindSecond, 2 uses bindThird and 3
        // uses bindFirst. It binds position + 1, then advances slide (4 wraps to 1) and position,
        // and flips forward.
        if (v == nextButton) {

            if (count > 1) {
                if (position < count - 1) {

                    if (slide == 3) {
                        slider.bindFirst(position + 1);
                    } else if (slide == 2) {
                        slider.bindThird(position + 1);
                    } else if (slide == 1) {
                        slider.bindSecond(position + 1);
                    }
                    slide++;
                    position++;
                    if (slide == 4) {
                        slide = 1;
                    }
                    flipper.setInAnimation(nextInAnimation);
                    flipper.setOutAnimation(nextOutAnimation);
                    flipper.showNext();

                } else if (position == count - 1) {
                    position = 0;
                    if (slide == 3) {
                        slider.bindFirst(position);
                    } else if (slide == 2) {
                        slider.bindThird(position);
                    } else if (slide == 1) {
                        slider.bindSecond(position);
                    }
                    slide++;
                    if (slide == 4) {
                        slide = 1;
                    }

                    flipper.setInAnimation(nextInAnimation);
                    flipper.setOutAnimation(nextOutAnimation);

                    flipper.showNext();

                }
            }
            Log.d("PopustiFragment", "Slajd next: " + slide);
            Log.d("PopustiFragment", "Pozicija next: " + position);
        }
        // Previous mirrors Next: slide 3 binds with bindSecond, 2 with bindFirst and 1 with
        // bindThird. The discount bound is position - 1, then slide (0 wraps to 3) and position
        // decrease.
        if (v == prevButton) {

            if (count > 1) { // da li ima vise od jednog popusta

                if (position > 0) { // ako nismo na prvom popustu
                    if (slide == 3) {
                        slider.bindSecond(position - 1);
                    } else if (slide == 2) {
                        slider.bindFirst(position - 1);
                    } else if (slide == 1) {
                        slider.bindThird(position - 1);
                    }
                    slide--;
                    position--;
                    if (slide == 0) {
                        slide = 3;
                    }
                    flipper.setInAnimation(prevInAnimation);
                    flipper.setOutAnimation(prevOutAnimation);
                    flipper.showPrevious();

                } else if (position == 0) {
                    // Setting position to count lets the shared position - 1 step reach the last
                    // discount. For count 5 and slide 1, bindThird(4) runs, slide becomes 3 and
                    // position 4.
                    position = count;

                    if (slide == 3) {
                        slider.bindSecond(position - 1);
                    } else if (slide == 2) {
                        slider.bindFirst(position - 1);
                    } else if (slide == 1) {
                        slider.bindThird(position - 1);
                    }
                    slide--;
                    position--;
                    if (slide == 0) {
                        slide = 3;
                    }
                    flipper.setInAnimation(prevInAnimation);
                    flipper.setOutAnimation(prevOutAnimation);
                    flipper.showPrevious();
                }
            }
            Log.d("PopustiFragment", "Slajd: " + slide);
            Log.d("PopustiFragment", "Pozicija: " + position);
        }
    }

    /**
     * @see android.view.View.OnTouchListener#onTouch(View, MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes the detector's result back to the flipper. Because onDown returns true, the down
        // event is consumed, so the flipper keeps receiving the move and up events that a fling
        // needs.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Gesture listener
     */
    class GestureListener extends SimpleOnGestureListener {
        /**
         * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(MotionEvent)
         */
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("PopustiFragment", "onDownd" + e.toString());
            // Returning true here is what lets onFling fire, since a gesture whose down event is
            // not consumed ends there.
            return true;
        }

        /**
         * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(MotionEvent,
         * MotionEvent, float, float)
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            Log.d("PopustiFragment", "d" + e1.toString());
            Log.d("PopustiFragment", "e2" + e2.toString());

            // A right-to-left fling of over 120 px horizontally at over 200 px/s moves to the next
            // discount. It uses the same binding, slide stepping and wrap to 0 as the Next button.
            try {
                // right to left swipe
                if (e1.getX() > e2.getX()
                        && Math.abs(e1.getX() - e2.getX()) > 120
                        && Math.abs(velocityX) > 200) {

                    if (count > 1) {
                        if (position < count - 1) {

                            if (slide == 3) {
                                slider.bindFirst(position + 1);
                            } else if (slide == 2) {
                                slider.bindThird(position + 1);
                            } else if (slide == 1) {
                                slider.bindSecond(position + 1);
                            }
                            slide++;
                            position++;
                            if (slide == 4) {
                                slide = 1;
                            }
                            flipper.setInAnimation(nextInAnimation);
                            flipper.setOutAnimation(nextOutAnimation);
                            flipper.showNext();

                        } else if (position == count - 1) {
                            position = 0;
                            if (slide == 3) {
                                slider.bindFirst(position);
                            } else if (slide == 2) {
                                slider.bindThird(position);
                            } else if (slide == 1) {
                                slider.bindSecond(position);
                            }
                            slide++;
                            if (slide == 4) {
                                slide = 1;
                            }

                            flipper.setInAnimation(nextInAnimation);
                            flipper.setOutAnimation(nextOutAnimation);

                            flipper.showNext();

                        }
                    }

                }

                // left to right swipe
                else if (e1.getX() < e2.getX()
                        && e2.getX() - e1.getX() > 120
                        && Math.abs(velocityX) > 200 && count > 1) {
                    // A left-to-right fling with the same thresholds, and only when count > 1,
                    // moves to the previous discount. It works like the Previous button, including
                    // the wrap from 0 to count - 1.
                    if (position > 0) {
                        if (slide == 3) {
                            slider.bindSecond(position - 1);
                        } else if (slide == 2) {
                            slider.bindFirst(position - 1);
                        } else if (slide == 1) {
                            slider.bindThird(position - 1);
                        }
                        slide--;
                        position--;
                        if (slide == 0) {
                            slide = 3;
                        }
                        flipper.setInAnimation(prevInAnimation);
                        flipper.setOutAnimation(prevOutAnimation);
                        flipper.showPrevious();

                    } else if (position == 0) {
                        position = count;
                        if (slide == 3) {
                            slider.bindSecond(position - 1);
                        } else if (slide == 2) {
                            slider.bindFirst(position - 1);
                        } else if (slide == 1) {
                            slider.bindThird(position - 1);
                        }
                        slide--;
                        position--;
                        if (slide == 0) {
                            slide = 3;
                        }
                        flipper.setInAnimation(prevInAnimation);
                        flipper.setOutAnimation(prevOutAnimation);
                        flipper.showPrevious();
                    }

                }

            } catch (Exception e) {
            }

            // Exceptions thrown above are caught and ignored, and the fling is reported as
            // consumed in every case.
            return true;
        }

        /**
         * @see android.view.GestureDetector.SimpleOnGestureListener#onLongPress(MotionEvent)
         */
        @Override
        public void onLongPress(MotionEvent e) {
            // Long presses only produce a log line; they do not navigate or add.
            Log.d("onLongPress", e.toString());
        }

        /**
         * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(MotionEvent,
         * MotionEvent, float, float)
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            Log.d("PopustiFragment", "onScroll" + e1.toString());
            // Scrolls are consumed and logged; only a completed fling moves between cards.
            return true;
        }

        /**
         * @see android.view.GestureDetector.SimpleOnGestureListener#onShowPress(MotionEvent)
         */
        @Override
        public void onShowPress(MotionEvent e) {
            Log.d("PopustiFragment", "onShowPress" + e.toString());
        }

        /**
         * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapUp(MotionEvent)
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("PopustiFragment", "onSingleTapUp" + e.toString());
            // Taps are consumed and logged only; adding a discount goes through the add button
            // alone.
            return true;
        }
    }
}
