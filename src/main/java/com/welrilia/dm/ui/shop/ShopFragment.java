/*
 * Shows a shopping list kept in a ShopDataSource table, with an add form of three fields, a
 * per-item dialog to edit, delete or move an item into or out of the basket, and a confirmed
 * clear-all. Every change goes to the store first, then refreshList re-reads all rows, builds a
 * new adapter and recomputes two totals: all items, and only items whose inBasket is 1. The items
 * list is shared state: refreshList replaces it, showItemDialog indexes it by list position, and
 * clearItems empties it. The store is opened in onCreate and onStart and closed in onPause, and
 * onCreateView binds the views that onStart's refreshList writes to.
 */
package com.welrilia.dm.ui.shop;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrilia.dm.R;
import com.welrilia.dm.adapter.ItemAdapter;
import com.welrilia.dm.database.ShopDataSource;
import com.welrilia.dm.model.CartItem;
import com.welrilia.dm.ui2.FontLoader;

import java.util.ArrayList;
import java.util.Locale;

public class ShopFragment extends Fragment {

    private ListView listView;
    private ItemAdapter adapter;
    /**
     * Stays null until the first refreshList; afterwards it is the same list the adapter displays,
     * so a click position maps directly to an index here.
     */
    private ArrayList<CartItem> items = null;
    private TextView totalPriceText;
    private TextView basketPriceText;
    private EditText nameField;
    private EditText priceField;
    private EditText quantityField;
    private Button deleteButton;
    private Button addButton;
    /**
     * Created and opened in onCreate; every read and write in this class goes through it.
     */
    private ShopDataSource store = null;

    /**
     * Rows store their price as text, so each price is normalised before parsing: minus signs are
     * dropped and commas become dots. For example, "-1,50" becomes "1.50", and with quantity 2 it
     * adds 3.00 to the grand total, and to the cart total as well when inBasket is 1. A price that
     * is empty or still unparseable is logged and skipped, adding nothing to either total.
     */
    private void refreshList() {
        items = store.getAllShopItems();
        float cartTotal = 0;
        float grandTotal = 0;

        // An empty result leaves both totals at 0, and the list is still given a new, empty
        // adapter below.
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                String itemPrice = items.get(i).price;

                if (!TextUtils.isEmpty(itemPrice)) {
                    itemPrice = itemPrice.replace("-", "").replace(",", ".");

                    try {
                        float price = Float.parseFloat(itemPrice);
                        grandTotal += price * items.get(i).quantity;

                        if (items.get(i).inBasket == 1) {
                            cartTotal += price * items.get(i).quantity;
                        }

                    } catch (NumberFormatException e) {
                        Log.d("ShopFragment", "Nemoguce parsovanje cene!!!");
                    }
                }
            }
        } else {
            Log.d("ShopFragment", "Shoping lista prazna!!!");
        }

        // A fresh adapter is built on each refresh so the view always wraps the list just returned
        // by the store.
        adapter = new ItemAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Locale.ENGLISH keeps a dot as the decimal separator on every device locale, and "%.02f"
        // rounds to two places, so 3.0 shows as "3.00 RSD".
        totalPriceText.setText(String.format(Locale.ENGLISH, "%.02f", grandTotal)+" RSD");
        basketPriceText.setText(String.format(Locale.ENGLISH, "%.02f", cartTotal)+" RSD");
    }

    /**
     * Empties the in-memory list and the view before the table, so the screen clears at once. It
     * needs items to be non-null, which holds after onStart's refreshList. The totals are reset to
     * a plain "0", without the RSD suffix that refreshList adds.
     */
    private void clearItems() {
        items.clear();
        adapter = new ItemAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        totalPriceText.setText("0");
        basketPriceText.setText("0");
        store.clearShopTable();
    }

    /**
     * Only emptiness is checked. The price is stored as the raw typed text, and refreshList
     * normalises it only when summing. The fourth argument to insertManualItem is always 0 here.
     * The return value tells the add button whether to refresh the list or to show the
     * missing-fields dialog.
     */
    private boolean addItem() {
        boolean success = false;
        String name = nameField.getText().toString();
        String price = priceField.getText().toString();
        if (name.compareTo("") != 0 && price.compareTo("") != 0 && quantityField.getText().toString().compareTo("") != 0) {
            // The quantity text is converted with Integer.parseInt, so it must be a whole number.
            int quantity = Integer.parseInt(quantityField.getText().toString());

            store.insertManualItem(name, price, quantity, 0);

            //brisanje text polja posle upisa u tabelu
            nameField.setText("");
            priceField.setText("");
            quantityField.setText("");
            success = true;
        }
        return success;
    }

    /**
     * The transparent window background lets the custom layout draw its own frame. Font 1 is used
     * for titles and font 0 for body text, as elsewhere in this class. The single button only
     * dismisses the dialog.
     */
    private void showMissingFieldsDialog() {
        String naslov = getResources().getString(R.string.sva_polja);
        String poruka = getResources().getString(R.string.sva_polja_msg);
        final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_sva_polja);
        dialog.setCancelable(true);
        TextView naslovSive = dialog.findViewById(R.id.dialogNaslovFix);
        TextView porukaSive = dialog.findViewById(R.id.txtDialogPoruka);
        naslovSive.setText(naslov);
        porukaSive.setText(poruka);
        naslovSive.setTypeface(FontLoader.getFont(1));
        porukaSive.setTypeface(FontLoader.getFont(0));

        Button closeDialog = dialog.findViewById(R.id.bmessageDialogRefresh);
        closeDialog.setTypeface(FontLoader.getFont(0));
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only the confirming button clears anything. It reuses the layout's bmessageDialogRefresh
     * button, relabelled with R.string.da, while the close button only dismisses.
     */
    private void showDeleteAllDialog() {
        String naslov = getResources().getString(R.string.brisanje);
        String poruka = getResources().getString(R.string.sigurni_lista);
        final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_opsti_opsti);
        dialog.setCancelable(true);
        TextView naslovSive = dialog.findViewById(R.id.dialogNaslovFix);
        TextView porukaSive = dialog.findViewById(R.id.txtDialogPoruka);
        naslovSive.setText(naslov);
        porukaSive.setText(poruka);
        naslovSive.setTypeface(FontLoader.getFont(1));
        porukaSive.setTypeface(FontLoader.getFont(0));

        Button yesButton = dialog.findViewById(R.id.bmessageDialogRefresh);
        yesButton.setText(R.string.da);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is dismissed first, then clearItems removes both the shown list and
                // every table row.
                clearItems();
            }
        });
        Button btnClose = dialog.findViewById(R.id.bmessageDialogClose);
        yesButton.setTypeface(FontLoader.getFont(0));
        btnClose.setTypeface(FontLoader.getFont(0));
        btnClose.setText(R.string.ne1);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The flag written here is the inBasket value that refreshList compares with 1 when it sums
     * the cart total.
     */
    private void setInBasket(int id, int flag) {
        store.updateActivation(id, flag);
        refreshList();
    }

    /**
     * Like setInBasket and removeItem, this writes to the store and then re-reads everything, so
     * the list and both totals match the table.
     */
    private void updateItem(String name, String price, int quantity, int inBasket, int itemId) {
        store.updateShopItem(itemId, name, price, quantity, inBasket);
        refreshList();
    }

    private void removeItem(int itemId) {
        store.deleteShopItem(itemId);
        refreshList();
    }

    /**
     * Reads the row at position from items, which refreshList also handed to the adapter, so the
     * clicked row and the edited record are the same. The id, the original price and quantity, and
     * the basket status are captured when the dialog opens, and the listeners below use those
     * values.
     */
    private void showItemDialog(final int position) {
        final Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_promena_stavke);
        dialog.setCancelable(true);

        final int status;
        int itemId = items.get(position).id;
        final EditText nazivET = dialog.findViewById(R.id.editTextNazivD);
        final EditText cenaET = dialog.findViewById(R.id.editTextCenaKomD);
        final EditText brojET = dialog.findViewById(R.id.editTextBrKomD);
        TextView naslov = dialog.findViewById(R.id.tvTitle);
        TextView cena = dialog.findViewById(R.id.tvCena);
        TextView broj = dialog.findViewById(R.id.tvBroj);

        naslov.setTypeface(FontLoader.getFont(1));
        cena.setTypeface(FontLoader.getFont(0));
        broj.setTypeface(FontLoader.getFont(0));
        nazivET.setTypeface(FontLoader.getFont(0));
        cenaET.setTypeface(FontLoader.getFont(0));
        brojET.setTypeface(FontLoader.getFont(0));

        // Commas become dots here, so saving with the price field unchanged or emptied writes the
        // dot form back; "2,5" is saved as "2.5".
        final String cenaS = items.get(position).price.replace(",", ".");
        nazivET.setText(items.get(position).name);
        cenaET.setText(cenaS);
        brojET.setText(Integer.toString(items.get(position).quantity));
        final String brojS = Integer.toString(items.get(position).quantity);

        // Captured once and passed unchanged to updateItem, so editing an item keeps its basket
        // state.
        status = items.get(position).inBasket;

        Log.d("ShopFragment", "IdListe" + Integer.toString(itemId));

        ((Button) dialog.findViewById(R.id.bmessageDialogZatvori)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        ((Button) dialog.findViewById(R.id.bmessageDialogIzmeni)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String brProm = "";
                String priceProm = "";
                String broj = brojET.getText().toString();
                String cena = cenaET.getText().toString();
                // Empty fields keep the item's previous values
                if (broj.compareTo("") == 0) {
                    brProm = brojS;
                } else {
                    brProm = broj;
                }
                if (cena.compareTo("") == 0) {
                    priceProm = cenaS;
                } else {
                    priceProm = cena;
                }

                // The name has no fallback, so an emptied name field is saved as an empty name. If
                // the quantity field was cleared and the original was 3, brProm is "3".
                updateItem(nazivET.getText().toString(), priceProm, Integer.parseInt(brProm), status, itemId);
                dialog.dismiss();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.izmenjen), Toast.LENGTH_SHORT).show();
            }
        });

        ((Button) dialog.findViewById(R.id.bmessageDialogObrisi)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeItem(itemId);
                dialog.dismiss();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.obrisan), Toast.LENGTH_SHORT).show();
            }
        });

        Button btnStavi = dialog.findViewById(R.id.bmessageDialogKorpa);
        Button btnIzbaci = dialog.findViewById(R.id.bmessageDialogKorpaIzbaci);

        // A status other than 0 or 1 leaves both basket buttons at the visibility set in the
        // layout.
        if (status == 0){
            btnStavi.setVisibility(View.VISIBLE);
            btnIzbaci.setVisibility(View.INVISIBLE);
        } else if (status == 1) {
            btnStavi.setVisibility(View.INVISIBLE);
            btnIzbaci.setVisibility(View.VISIBLE);
        }
        // The put-in and take-out buttons write flags 1 and 0, which set whether the item counts
        // toward the basket total.
        btnStavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInBasket(itemId, 1);
                dialog.dismiss();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.ubacen), Toast.LENGTH_SHORT).show();
            }
        });
        btnIzbaci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInBasket(itemId, 0);
                dialog.dismiss();
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.izbacen), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public ShopFragment() {
    }

    /**
     * Binds every view that refreshList, addItem and clearItems write to. Android calls
     * onCreateView before onStart, so these fields are set before refreshList first runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup groupContainer, Bundle savedInstanceState) {
        // Sets the fullscreen flag on the host activity's window, not just on this fragment's
        // view.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View rootView = inflater.inflate(R.layout.layout_lista_shop, groupContainer, false);
        totalPriceText = rootView.findViewById(R.id.textCenaUkupno);
        basketPriceText = rootView.findViewById(R.id.textCenaKorpa);
        nameField = rootView.findViewById(R.id.editTextNaziv);
        priceField = rootView.findViewById(R.id.editTextCenaKom);
        quantityField = rootView.findViewById(R.id.editTextBrKom);
        deleteButton = rootView.findViewById(R.id.btnObrisi);
        addButton = rootView.findViewById(R.id.btnDodaj);
        TextView naslov = rootView.findViewById(R.id.tvTitle);
        TextView valuta = rootView.findViewById(R.id.tvValuta);

        naslov.setTypeface(FontLoader.getFont(1));
        valuta.setTypeface(FontLoader.getFont(0));
        totalPriceText.setTypeface(FontLoader.getFont(0));
        basketPriceText.setTypeface(FontLoader.getFont(0));
        nameField.setTypeface(FontLoader.getFont(0));
        priceField.setTypeface(FontLoader.getFont(0));
        quantityField.setTypeface(FontLoader.getFont(0));
        deleteButton.setTypeface(FontLoader.getFont(1));
        valuta.setText("RSD");

        // android.R.id.list is the platform id that the layout's ListView must carry for this
        // lookup to succeed.
        listView = rootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("ShopFragment", "Kliknuo position: " + position);
                // The click position is used directly as the index into items.
                showItemDialog(position);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the list is re-read and the three fields lose focus; on failure
                // nothing is stored and the dialog explains that all fields are required.
                if (addItem()) {
                    refreshList();
                    nameField.clearFocus();
                    priceField.clearFocus();
                    quantityField.clearFocus();
                } else {
                    showMissingFieldsDialog();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is created and opened here. onStart opens it again before refreshList reads from it,
        // and onPause closes it.
        store = new ShopDataSource(getActivity());
        store.open();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The store must be open before refreshList queries it; this open pairs with the close in
        // onPause.
        store.open();
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        store.close();
    }
}
