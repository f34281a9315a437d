/*
 * Parses one XML document whose root is zbirno into the app's model objects, using Android's
 * android.sax path listeners. parse builds a tree of Element paths. Each repeating record element
 * gets three kinds of listener: a start listener that creates a fresh object in a current* field,
 * end-text listeners on its children that copy text into that object, and an end listener that
 * appends the object to one of the caller's lists. The lists, the banner, the pdf option and the
 * promo item come from the constructor and are filled in place, so the caller reads the results
 * through its own references once parse returns true. All listeners share the current* fields, so
 * the handlers rely on SAX delivering start, child text and end events in document order.
 */
package com.welrilia.dm;

import android.content.Context;
import android.graphics.Color;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Xml;

import com.welrilia.dm.model.Actuality;
import com.welrilia.dm.model.BannerInfo;
import com.welrilia.dm.model.Discount;
import com.welrilia.dm.model.Gallery;
import com.welrilia.dm.model.Hairstyle;
import com.welrilia.dm.model.ImageEntry;
import com.welrilia.dm.model.ListItem;
import com.welrilia.dm.model.ColorGroup;
import com.welrilia.dm.model.Offer;
import com.welrilia.dm.model.Option;
import com.welrilia.dm.model.ParamRecord;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An instance keeps references to the caller's containers and to the record being built between
 * callbacks. A second parse call on the same instance appends to whatever the lists already hold.
 */
public class ZbirnoParser {

	/**
	 * Each current* field points at the record being filled. A start listener replaces it, and the
	 * matching end listener hands it to its list. Between records it still refers to the last
	 * record added.
	 */
	private Actuality currentActuality = null;
	private Discount currentDiscount = null;
	private Offer currentOffer = null;
	private Hairstyle currentLocation = null;
	/**
	 * Unlike the other current* fields, currentBanner and currentPdf are never replaced. They are
	 * the objects passed to the constructor, and every banner or pdf element writes straight into
	 * them.
	 */
	private BannerInfo currentBanner = null;
	private Option currentPdf = null;
	private ImageEntry currentNail = null;
	private Gallery currentManufacturer = null;
	private ParamRecord currentBrand = null;
	private ColorGroup currentColorGroup = null; 
	
	/**
	 * Scratch values for a single prod entry. The prod start resets both to empty strings, and the
	 * prod end combines them into one params entry of the open brand.
	 */
	String productId = null;
	String productDate = null;
	
	/**
	 * The colour being built inside any of the four boja groups. All four groups share this field
	 * and colorRef.
	 */
	ImageEntry currentColor = null;
	/**
	 * Reference attribute of the current boja, where "0" means none. The boja end listeners
	 * compare it with "0" to decide whether the colour also goes into referencedColors.
	 */
	private String colorRef = "0";
	
	private ArrayList<Actuality> actualities;
	private ArrayList<Discount> discounts;
	private ArrayList<Offer> offers;
	private ArrayList<Hairstyle> locations;
	private ArrayList<Gallery> manufacturers;
	private ArrayList<ParamRecord> brands;
	private ArrayList<ColorGroup> colorGroups;
	/**
	 * Filled in place from the akt_pr element. Its fields are overwritten, not appended, if akt_pr
	 * appears more than once.
	 */
	private ListItem promoActuality;	
	private Context context;
	
	/**
	 * Stores the caller's containers as given and parses nothing. The lists are not cleared here,
	 * and listeners call add on them, so a null list throws NullPointerException at its first
	 * record. The banner, pdf and promo objects are dereferenced only when their elements appear.
	 */
	public ZbirnoParser(ArrayList<Actuality> actualities,
			ArrayList<Discount> discounts, ArrayList<Offer> offers,
			ArrayList<Hairstyle> locations, BannerInfo banner,
			ArrayList<Gallery> manufacturers, ArrayList<ParamRecord> brands, ArrayList<ColorGroup> colorGroups, 
			ListItem promoActuality, Option pdf, 
			Context context) {
		this.actualities = actualities;
		this.discounts = discounts;
		this.offers = offers;
		this.locations = locations;
		this.currentBanner = banner;
		this.manufacturers = manufacturers;
		this.brands = brands;
		this.colorGroups = colorGroups;
		this.promoActuality = promoActuality;
		this.currentPdf = pdf;
		this.context = context;
	}

	/**
	 * Returns true when the whole string parses, and false on a SAXException. Records completed
	 * before the failure stay in the lists, so a false result can still leave partial data. Other
	 * exceptions are not caught and reach the caller, such as NumberFormatException from a
	 * non-numeric id or NullPointerException from a null container.
	 */
	public boolean parse(String xml) {
		// Listeners fire only for elements reached through this exact path from zbirno. Elements
		// with other names, or at other depths, are passed over without error.
		RootElement root = new RootElement("zbirno");
		Element aktuelnosti = root.getChild("aktuelnosti");
		Element popusti = root.getChild("popusti");
		Element ponude = root.getChild("ponude");
		Element lokacije = root.getChild("lokacije");
		Element banner = root.getChild("banner");
		Element nokti = root.getChild("nokti");
		Element promo = root.getChild("promo");			
		Element boje = root.getChild("boje");
		// akt_pr is a single promo item directly under the root, unlike aktuelnost, which repeats
		// inside aktuelnosti. It uses the same child names but writes into promoActuality.
		Element aktuelnost = root.getChild("akt_pr");
		Element pdf = root.getChild("pdf");

		Element aktuelnost_action = aktuelnosti.getChild("aktuelnost");
		Element popust_action = popusti.getChild("popust");
		Element ponuda_action = ponude.getChild("ponuda");
		Element lokacija_action = lokacije.getChild("lokacija");

		// Nail manufacturers hold their nok entries one level deeper. The nok end therefore fires
		// before the proizv end that adds the manufacturer to its list.
		Element proizvodjac = nokti.getChild("proizv");
		Element bPro = boje.getChild("bPro");

		//data proizvodjac noktiju
		Element proizv_ime = proizvodjac.getChild("imePro");
		Element logoPro = proizvodjac.getChild("logoPro");
		Element nok = proizvodjac.getChild("nok");

		//data promo
		Element brend = promo.getChild("brend");
		Element imeBre = brend.getChild("imeBre");
		Element logoBre = brend.getChild("logoBre");
		Element opisProm = brend.getChild("opisProm");
		// prod entries sit inside brend, so each id_pro and dat pair is stored on the brand
		// currently open.
		Element prod = brend.getChild("prod");
		Element idPro = prod.getChild("id_pro");
		Element dat = prod.getChild("dat");
		
		//data boje
		Element prodBoje_ime = bPro.getChild("imePro");
		Element prodBoje_logo = bPro.getChild("logoPro");
		// The four colour groups share the same boja layout with kod and ime children. Only the
		// group list that a finished colour joins differs between them.
		Element plave = bPro.getChild("plave");
		Element crvene = bPro.getChild("crvene");
		Element smedje = bPro.getChild("smedje");
		Element crne = bPro.getChild("crne");
		Element boja_plave = plave.getChild("boja");
		Element boja_crvene = crvene.getChild("boja");
		Element boja_smedje = smedje.getChild("boja");
		Element boja_crne = crne.getChild("boja");
		//kod i ime
		Element kod_bpl = boja_plave.getChild("kod");
		Element ime_bpl = boja_plave.getChild("ime");
		Element kod_bcr = boja_crvene.getChild("kod");
		Element ime_bcr = boja_crvene.getChild("ime");
		Element kod_bsm = boja_smedje.getChild("kod");
		Element ime_bsm = boja_smedje.getChild("ime");
		Element kod_bcn = boja_crne.getChild("kod");
		Element ime_bcn = boja_crne.getChild("ime");
		
		// Aktuelnosti elementi data
		Element id_aktuelnost = aktuelnost_action.getChild("idAkt");
		Element naslov_aktuelnost = aktuelnost_action.getChild("naslov");
		Element opis_aktuelnost = aktuelnost_action.getChild("opis");
		Element opis_detaljniji_aktuelnost = aktuelnost_action
				.getChild("det_op");
		Element vreme_aktuelnost = aktuelnost_action.getChild("vreme");
		Element vazenje_aktuelnost = aktuelnost_action.getChild("akt");
		Element slika_aktuelnost_velika = aktuelnost_action.getChild("sl_l");
		Element slika_aktuelnost_mala = aktuelnost_action.getChild("sl_d");
		Element link_aktuelnost = aktuelnost_action.getChild("linkA");
		
		// Promo Aktuelnosti elementi data
		Element id_aktuelnost_promo = aktuelnost.getChild("idAkt");
		Element naslov_aktuelnost_promo = aktuelnost.getChild("naslov");
		Element opis_aktuelnost_promo = aktuelnost.getChild("opis");
		Element opis_detaljniji_aktuelnost_promo = aktuelnost
				.getChild("det_op");
		Element vreme_aktuelnost_promo = aktuelnost.getChild("vreme");
		Element vazenje_aktuelnost_promo = aktuelnost.getChild("akt");
		Element slika_aktuelnost_velika_promo = aktuelnost.getChild("sl_l");
		Element slika_aktuelnost_mala_promo = aktuelnost.getChild("sl_d");
		Element link_aktuelnost_promo = aktuelnost.getChild("linkA");

		// Popusti elementi data
		Element id_popust = popust_action.getChild("idPop");
		Element proizvodjac_popust = popust_action.getChild("proiz");
		Element naziv_popust = popust_action.getChild("naziv");
		Element opis_popust = popust_action.getChild("opis");
		Element kolicina_popust = popust_action.getChild("kol");
		Element cena_stara_popust = popust_action.getChild("st_ce");
		Element cena_nova_popust = popust_action.getChild("no_ce");
		Element iznos_ustede_popust = popust_action.getChild("ust");
		Element procenat_popusta_popust = popust_action.getChild("pop");
		Element vazenje_popust = popust_action.getChild("akt");
		Element slika_popust = popust_action.getChild("sl");
		Element dizajn_reference_popust = popust_action.getChild("ref");
		Element dm_trziste_popust = popust_action.getChild("dm_m");
		
		// Ponude elementi data
		Element id_ponuda = ponuda_action.getChild("idPon");
		Element naslov_ponuda = ponuda_action.getChild("naslov");
		Element opis_ponuda = ponuda_action.getChild("opis");
		Element opis_detaljniji_ponuda = ponuda_action.getChild("det_op");
		Element cena_ponuda = ponuda_action.getChild("cen");
		Element kolicina_ponuda = ponuda_action.getChild("kol");
		Element vreme_ponuda = ponuda_action.getChild("vreme");
		Element vazenje_ponuda = ponuda_action.getChild("akt");
		Element slika_ponuda_velika = ponuda_action.getChild("sl_l");
		Element slika_ponuda_mala = ponuda_action.getChild("sl_d");
		Element link_ponuda = ponuda_action.getChild("link");
		Element novo_ponuda = ponuda_action.getChild("novo");

		// Lokacije elementi data
		Element id_lokacija = lokacija_action.getChild("idLok");
		Element ulica_lokacija = lokacija_action.getChild("ulica");
		Element grad_lokacija = lokacija_action.getChild("grad");
		Element broj_telefona_lokacija = lokacija_action.getChild("brtel");
		Element radno_vreme_lokacija = lokacija_action.getChild("radvr");
		Element latitude_lokacija = lokacija_action.getChild("lati");
		Element longitude_lokacija = lokacija_action.getChild("longi");
		Element radno_vreme_subota_lokacija = lokacija_action.getChild("radS");
		Element radno_vreme_nedelja_lokacija = lokacija_action.getChild("radN");
		Element radni_dani_lokacija = lokacija_action.getChild("posl");
		// Under lokacija, the prod text is stored in storeNumber.
		Element asortiman_lokacija = lokacija_action.getChild("prod");
		Element praznici_lokacija = lokacija_action.getChild("nrd");
		Element usluge_lokacija = lokacija_action.getChild("nsrv");
		
		// Banner elementi data
		Element id_banner = banner.getChild("idBan");
		Element image_banner = banner.getChild("slBan");
		Element link_banner = banner.getChild("linkBan");

		// PDF elementi data
		Element id_pdf = pdf.getChild("idPdf");
		Element link_pdf = pdf.getChild("linkPdf");		
		
		// Nokti elementi data
		Element nok_bojaDugme = nok.getChild("boja");
		Element nok_naziv = nok.getChild("naziv");
		
		// Listeners
		
		aktuelnost_action.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// Creating a new object per element keeps fields of the previous record from
				// carrying over when a child element is missing.
				currentActuality = new Actuality();
			}
		});
		
		aktuelnost.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// Takes the first attribute of akt_pr by position, whatever its name. SAX returns
				// null for an index that does not exist, so an akt_pr without attributes sets
				// label to null.
				promoActuality.label = attributes.getValue(0);
			}
		});

		popust_action.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				currentDiscount = new Discount();
			}
		});

		ponuda_action.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				currentOffer = new Offer();
			}
		});

		lokacija_action.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				currentLocation = new Hairstyle();
			}
		});

		// The banner object comes from the constructor, so nothing is created at start. Its fields
		// keep their earlier values unless the matching child element appears.
		banner.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				
			}
		});

		proizvodjac.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				currentManufacturer = new Gallery();
			}
		});

		bPro.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				currentColorGroup = new ColorGroup();
			}
		});
		
		brend.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				currentBrand = new ParamRecord();
			}
		});
		
		nok.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				currentNail = new ImageEntry();
			}
		});
		
		prod.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {				
				// Empty strings rather than null, so a prod without id_pro still stores an entry,
				// keyed by "".
				productId = new String("");
				productDate = new String("");
			}
		});
		
		boja_plave.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// Reset before reading, so a "boja" whose first attribute is empty does not
				// inherit the previous colour's reference. Example: attribute "12" gives tone
				// "12", attribute "" gives tone "0".
				colorRef = "0";
				// getValue(0) reads the first attribute by position. With no attributes it returns
				// null, and TextUtils.isEmpty treats null as empty, so the tone stays "0".
				if (!TextUtils.isEmpty(attributes.getValue(0))){
					colorRef = attributes.getValue(0);
				}				
				currentColor = new ImageEntry();
				currentColor.tone = colorRef;
			}
		});
		
		// Same rule as the plave start listener; only the enclosing group differs.
		boja_crvene.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				colorRef = "0";
				if (!TextUtils.isEmpty(attributes.getValue(0))){
					colorRef = attributes.getValue(0);
				}
				currentColor = new ImageEntry();
				currentColor.tone = colorRef;
			}
		});
		
		boja_smedje.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				colorRef = "0";
				if (!TextUtils.isEmpty(attributes.getValue(0))){
					colorRef = attributes.getValue(0);
				}
				currentColor = new ImageEntry();
				currentColor.tone = colorRef;
			}
		});
		
		boja_crne.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				colorRef = "0";
				if (!TextUtils.isEmpty(attributes.getValue(0))){
					colorRef = attributes.getValue(0);
				}
				currentColor = new ImageEntry();
				currentColor.tone = colorRef;
			}
		});
		
		aktuelnost_action.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// Runs after all child text listeners of this aktuelnost, so the list receives
				// each record once it is complete.
				actualities.add(currentActuality);
			}
		});

		popust_action.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				discounts.add(currentDiscount);
			}
		});

		ponuda_action.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				offers.add(currentOffer);
			}
		});

		lokacija_action.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				locations.add(currentLocation);
			}
		});
		
		nok.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// Adds to the manufacturer opened by the enclosing proizv. Because this fires
				// before the proizv end, the manufacturer already holds all its images when it
				// joins the manufacturers list.
				currentManufacturer.images.add(currentNail);
			}
		});
		
		proizvodjac.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				manufacturers.add(currentManufacturer);
			}
		});
		bPro.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				colorGroups.add(currentColorGroup);
			}
		});
		
		brend.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				brands.add(currentBrand);
			}
		});
		
		prod.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {				
				// Keyed by the id_pro text, with the dat text as the value. When dat is missing,
				// the value stays "" from the prod start.
				currentBrand.params.put(productId, productDate);
			}
		});
		
		boja_plave.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				// A colour whose reference is not "0" goes into referencedColors as well as its
				// own group, as the same object. Example: a boja with attribute "7" inside plave
				// lands in both referencedColors and blondeColors. A boja with no attribute lands
				// only in blondeColors.
				if (colorRef != null){
					if (colorRef.compareTo("0") != 0){
						currentColorGroup.referencedColors.add(currentColor);
					}
				}
				// Every colour goes into its group list, whether referenced or not, in document
				// order.
				currentColorGroup.blondeColors.add(currentColor);
			}
		});
		
		boja_crvene.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				if (colorRef != null){
					if (colorRef.compareTo("0") != 0){
						currentColorGroup.referencedColors.add(currentColor);
					}
				}
				currentColorGroup.redColors.add(currentColor);
			}
		});
		
		boja_smedje.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				if (colorRef != null){
					if (colorRef.compareTo("0") != 0){
						currentColorGroup.referencedColors.add(currentColor);
					}
				}
				currentColorGroup.brownColors.add(currentColor);
			}
		});
		
		boja_crne.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				if (colorRef != null){
					if (colorRef.compareTo("0") != 0){
						currentColorGroup.referencedColors.add(currentColor);
					}
				}
				currentColorGroup.blackColors.add(currentColor);
			}
		});
		
		//Aktuelnosti
		id_aktuelnost.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					// Long.parseLong throws NumberFormatException on text such as "12a". The catch
					// around Xml.parse handles only SAXException, so such text ends parse with an
					// exception rather than false. Empty text leaves id at whatever new Actuality
					// set.
					currentActuality.id = Long.parseLong(body);
				}
			}
		});
		naslov_aktuelnost.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// Text listeners overwrite rather than append. If naslov appears twice in one
				// record, the last one wins.
				currentActuality.title = body;
			}
		});
		opis_aktuelnost.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentActuality.description = body;
			}
		});
		opis_detaljniji_aktuelnost
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentActuality.detailedDescription = body;
					}
				});
		vreme_aktuelnost.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentActuality.time = body;
			}
		});
		vazenje_aktuelnost
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentActuality.validity = body;
					}
				});
		slika_aktuelnost_velika
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentActuality.imageLarge = body;
					}
				});
		slika_aktuelnost_mala
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentActuality.imageSmall = body;
					}
				});
		link_aktuelnost.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentActuality.link = body;
			}
		});
		
		//promo aktuelnosti
		id_aktuelnost_promo.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					// Same parsing rule as the aktuelnost id, but the value goes into the single
					// promo object.
					promoActuality.id = Long.parseLong(body);
				}
			}
		});
		naslov_aktuelnost_promo.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				promoActuality.title = body;
			}
		});
		opis_aktuelnost_promo.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				promoActuality.description = body;
			}
		});
		opis_detaljniji_aktuelnost_promo
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						promoActuality.detailedDescription = body;
					}
				});
		vreme_aktuelnost_promo.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				promoActuality.time = body;
			}
		});
		vazenje_aktuelnost_promo
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						promoActuality.validity = body;
					}
				});
		slika_aktuelnost_velika_promo
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						promoActuality.imageLarge = body;
					}
				});
		slika_aktuelnost_mala_promo
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						promoActuality.imageSmall = body;
					}
				});
		link_aktuelnost_promo.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				promoActuality.link = body;
			}
		});

		//Popusti
		id_popust.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					// idPop follows the same rule: empty text is skipped, and non-numeric text
					// throws.
					currentDiscount.id = Long.parseLong(body);
				}
			}
		});
		proizvodjac_popust
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentDiscount.manufacturer = body;
					}
				});
		naziv_popust.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentDiscount.name = body;
			}
		});
		opis_popust.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentDiscount.description = body;
			}
		});
		kolicina_popust.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentDiscount.quantity = body;
			}
		});
		cena_stara_popust
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentDiscount.oldPrice = body;
					}
				});
		cena_nova_popust
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentDiscount.newPrice = body;
					}
				});
		iznos_ustede_popust
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentDiscount.savings = body;
					}
				});
		procenat_popusta_popust
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The pop text is kept as a string, like the price and savings fields;
						// nothing here checks its format.
						currentDiscount.discount = body;
					}
				});
		vazenje_popust.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentDiscount.validUntil = body;
			}
		});
		slika_popust.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentDiscount.imagePath = body;
			}
		});
		dizajn_reference_popust
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentDiscount.reference = body;
					}
				});
		dm_trziste_popust
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Only the exact text "1" counts as true. Text such as "01" or "true", or
						// an empty body, gives false. Every discount with a dm_m child therefore
						// gets the flag set. Without dm_m, the flag keeps its value from new
						// Discount.
						if (!TextUtils.isEmpty(body)) {
							if (body.compareTo("1") == 0) {
								currentDiscount.isDmBrand = true;
							} else {
								currentDiscount.isDmBrand = false;
							}
						} else {
							currentDiscount.isDmBrand = false;
						}
					}
				});

		//Ponude
		id_ponuda.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					// An empty idPon leaves the offer's id at whatever new Offer set.
					currentOffer.id = Long.parseLong(body);
				}
			}
		});
		naslov_ponuda.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentOffer.title = body;
			}
		});
		opis_ponuda.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentOffer.description = body;
			}
		});
		opis_detaljniji_ponuda
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentOffer.detailedDescription = body;
					}
				});
		cena_ponuda.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// Price and quantity stay as text, so formatting or conversion is left to whoever
				// displays them.
				currentOffer.price = body;
			}
		});
		kolicina_ponuda.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentOffer.quantity = body;
			}
		});
		vreme_ponuda.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentOffer.time = body;
			}
		});
		vazenje_ponuda.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentOffer.validity = body;
			}
		});
		slika_ponuda_velika
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentOffer.imageLarge = body;
					}
				});
		slika_ponuda_mala
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentOffer.imageSmall = body;
					}
				});
		link_ponuda.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentOffer.link = body;
			}
		});
		novo_ponuda.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					// Same rule as isDmBrand: only the exact text "1" marks the offer as new.
					if (body.compareTo("1") == 0) {
						currentOffer.isNew = true;
					} else {
						currentOffer.isNew = false;
					}
				} else {
					currentOffer.isNew = false;
				}
			}
		});

		//Lokacije
		id_lokacija.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					// lokacija ids follow the same rule as the other ids: empty is skipped, and
					// non-numeric text throws.
					currentLocation.id = Long.parseLong(body);
				}
			}
		});
		ulica_lokacija.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentLocation.street = body;
			}
		});
		
		grad_lokacija.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentLocation.city = body;
			}
		});
		broj_telefona_lokacija
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentLocation.phone = body;
					}
				});
		radno_vreme_lokacija
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentLocation.workingHours = body;
					}
				});
		latitude_lokacija
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Latitude and longitude are stored as raw text; nothing here checks that
						// they are numeric.
						currentLocation.latitude = body;
					}
				});
		longitude_lokacija
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentLocation.longitude = body;
					}
				});
		radno_vreme_subota_lokacija
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentLocation.saturdayHours = body;
					}
				});
		radno_vreme_nedelja_lokacija
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentLocation.sundayHours = body;
					}
				});
		radni_dani_lokacija
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentLocation.workingDays = body;
					}
				});
		asortiman_lokacija
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentLocation.storeNumber = body;
					}
				});
		praznici_lokacija
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentLocation.closedNote = body;
					}
				});
		usluge_lokacija
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentLocation.services = body;
					}
				});

		//Banner
		id_banner.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					// Writes into the constructor's banner object, so an empty idBan keeps
					// whatever id the banner had before parse.
					currentBanner.id = Long.parseLong(body);
				}
			}
		});
		
		//PDF
		id_pdf.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// The idPdf text becomes the option's name, and the linkPdf text its value.
				currentPdf.name = body;
			}
		});
		
		link_pdf.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentPdf.value = body;
			}
		});

		image_banner
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						currentBanner.imageUrl
								= body;
					}
				});
		link_banner.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentBanner.link = body;
			}
		});
		nok_bojaDugme.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					try {
						// The color field holds an ARGB colour int. Example:
						// "#FF0000" gives 0xFFFF0000. Text that Color.parseColor rejects, or an
						// empty body, gives 0, which as ARGB is fully transparent.
						currentNail.color = Color.parseColor(body);
					} catch (IllegalArgumentException ex) {
						currentNail.color = 0;
					}
				} else {
					currentNail.color = 0;
				}
			}
		});
		nok_naziv.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// For nail entries, the "naziv" text is the colour's name.
				currentNail.name = body;
			}
		});
		proizv_ime.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// The manufacturer's name goes into title and the logoPro text into description.
				currentManufacturer.title = body;
			}
		});
		logoPro.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentManufacturer.description = body;
			}
		});
		//Ime brenda
		imeBre.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// The brand's name goes into header, its logo link into url, and the "opisProm"
				// text into description.
				currentBrand.header = body;
			}
		});
		//Link logo brenda
		logoBre.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentBrand.url = body;
			}
		});

		//Opis brenda
		opisProm.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentBrand.description = body;
			}
		});

		//Ime proizv.
		prodBoje_ime.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Mirrors the nail manufacturer: the name goes into title and the logoPro text
				// into description.
				currentColorGroup.title = body;
			}
		});
		
		//Logo proizv.
		prodBoje_logo.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				currentColorGroup.description = body;
			}
		});
		
		//ID prozivoda
		idPro.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Kept in shared fields rather than on an object because the params entry needs
				// both values. It is written only when prod ends.
				productId = body;
			}
		});
		
		//Datum za id proizvoda
		dat.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Overwrites the "" set at prod start. A second dat inside the same prod replaces
				// the first.
				productDate = body;
			}
		});
		
		//Kod plave
		kod_bpl.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					try {
						// Same colour rule as the nail colour: empty or unparsable text gives 0.
						// Example: "#0000FF" gives 0xFF0000FF.
						currentColor.color = Color.parseColor(body);
					} catch (IllegalArgumentException ex) {
						currentColor.color = 0;
					}
				} else {
					currentColor.color = 0;
				}
			}
		});
		
		//Ime plave
		ime_bpl.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// The colour's name; its reference attribute is already in tone.
				currentColor.name = body;
			}
		});
		//Kod crvene
		kod_bcr.setEndTextElementListener(new EndTextElementListener() {		
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					try {
						// Writes into the shared currentColor, which the enclosing crvene boja
						// start listener has just replaced.
						currentColor.color = Color.parseColor(body);
					} catch (IllegalArgumentException ex) {
						currentColor.color = 0;
					}
				} else {
					currentColor.color = 0;
				}
			}
		});
		
		//Ime crvene
		ime_bcr.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// Sets the name on the colour created by the enclosing boja. The colour joins its
				// lists only when that boja ends.
				currentColor.name = body;
			}
		});
		
		//Kod smedje
		kod_bsm.setEndTextElementListener(new EndTextElementListener() {		
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					try {
						currentColor.color = Color.parseColor(body);
					} catch (IllegalArgumentException ex) {
						currentColor.color = 0;
					}
				} else {
					currentColor.color = 0;
				}
			}
		});
		
		//Ime smedje
		ime_bsm.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentColor.name = body;
			}
		});
		
		//Kod crne
		kod_bcn.setEndTextElementListener(new EndTextElementListener() {		
			@Override
			public void end(String body) {
				if (!TextUtils.isEmpty(body)) {
					try {
						// Same rule as the other kod listeners; the result goes into the current
						// black colour.
						currentColor.color = Color.parseColor(body);
					} catch (IllegalArgumentException ex) {
						currentColor.color = 0;
					}
				} else {
					currentColor.color = 0;
				}
			}
		});
		
		//Ime crne
		ime_bcn.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				currentColor.name = body;
			}
		});
		
		try {
			// Xml.parse drives the content handler built from the root. Every listener above runs
			// synchronously inside this call, in document order.
			Xml.parse(xml, root.getContentHandler());
		} catch (SAXException e) {
			// Malformed markup, or a root element other than zbirno, lands here. The lists keep
			// any records added before the error.
			return false;
		}
		return true;
	}

}
