/*
 * Tests ZbirnoParser, which fills DM's own lists and objects in place and returns whether the
 * whole document was read. The first test checks values read from the stub data.xml. The second
 * feeds small documents to check the fallback when a value is missing or unreadable. The third
 * shows that a foreign root adds nothing and that a cut-off document keeps the items completed
 * before the break. The last shows that parses append, and that clearData resets DM so the next
 * parse starts empty.
 */
package com.welrilia.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welrilia.dm.model.ColorGroup;
import com.welrilia.dm.model.Discount;
import com.welrilia.dm.model.Gallery;
import com.welrilia.dm.model.Hairstyle;
import com.welrilia.dm.model.ImageEntry;
import com.welrilia.dm.model.ListItem;
import com.welrilia.dm.model.Offer;
import com.welrilia.dm.model.ParamRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	/**
	 * Robolectric gives each test method its own application, so DM's lists start empty in every
	 * test.
	 */
	private final DM dm = (DM) RuntimeEnvironment.getApplication();

	/** Parses into DM's own lists and objects, as DMMainActivity does. */
	private boolean parse(String xml) {
		// The parser appends into the live objects it is given rather than returning new ones;
		// only success or failure comes back.
		return new ZbirnoParser(dm.getActualities(), dm.getDiscounts(), dm.getOffers(), dm.getHairstyles(),
				dm.getBannerInfo(), dm.getGalleries(), dm.getParamRecords(), dm.getColorGroups(),
				dm.getListItem(), dm.getOption(), dm).parse(xml);
	}

	private static String dataXml() throws Exception {
		// Read as UTF-8 relative to the working directory, so names such as "Sunčica" decode
		// correctly.
		return new String(Files.readAllBytes(Paths.get("stubs", "www", "Data", "data.xml")), StandardCharsets.UTF_8);
	}

	@Test
	public void dataXmlFillsEveryListAndObject() throws Exception {
		assertTrue(parse(dataXml()));
		assertEquals(4, dm.getActualities().size());
		assertEquals("Zimska nega kože", dm.getActualities().get(1).title);
		assertEquals("slike/vesti/vest1_m.png", dm.getActualities().get(0).imageSmall);
		ListItem promo = dm.getListItem();
		assertEquals("normal", promo.label);
		assertEquals(100, promo.id);
		assertEquals("slike/vesti/promo_v.png", promo.imageLarge);

		Discount second = dm.getDiscounts().get(1);
		assertEquals(5, dm.getDiscounts().size());
		assertEquals(202, second.id);
		assertEquals("Sunčica", second.manufacturer);
		assertEquals("Krema za ruke", second.name);
		assertEquals("199,99", second.oldPrice);
		assertEquals("149,99", second.newPrice);
		assertEquals("-25%", second.discount);
		assertEquals("Ref. 1024", second.reference);
		assertFalse(second.isDmBrand);
		assertTrue(dm.getDiscounts().get(0).isDmBrand);

		Offer offer = dm.getOffers().get(0);
		assertEquals(4, dm.getOffers().size());
		assertEquals("189,99", offer.price);
		assertEquals("www.shop.example/novo/gel-med/", offer.link);
		assertTrue(offer.isNew);
		assertFalse(dm.getOffers().get(2).isNew);

		Hairstyle store = dm.getHairstyles().get(3);
		assertEquals(4, dm.getHairstyles().size());
		assertEquals("Niš", store.city);
		assertEquals(43.3209, store.getLocation().getLatitude(), 1e-9);
		assertEquals("104", store.storeNumber);
		assertEquals("Zatvoreno zbog renoviranja do 10.01.2027.", store.closedNote);

		assertEquals(7, dm.getBannerInfo().id);
		assertEquals("http://www.shop.example/akcija/", dm.getBannerInfo().link);
		assertEquals("3", dm.getOption().name);
		assertEquals("http://www.app-server.example/pdf/radno_vreme.pdf", dm.getOption().value);

		Gallery nails = dm.getGalleries().get(1);
		assertEquals(3, dm.getGalleries().size());
		assertEquals("Sunčica", nails.title);
		assertEquals(3, nails.images.size());
		assertEquals(0xFFFF7043, nails.images.get(0).color);
		assertEquals("Koral", nails.images.get(0).name);

		ParamRecord brand = dm.getParamRecords().get(1);
		assertEquals(3, dm.getParamRecords().size());
		assertEquals("Bistra", brand.header);
		assertEquals("slike/brendovi/brend2.png", brand.url);
		// Parameters keep the order they appear in the document: "402" comes before "404".
		assertEquals(Arrays.asList("402", "404"), Arrays.asList(brand.params.keySet().toArray()));
		assertEquals("svake subote", brand.params.get("402"));

		ColorGroup maker = dm.getColorGroups().get(1);
		assertEquals(3, dm.getColorGroups().size());
		assertEquals("slike/proizvodjaci/kosa2.png", maker.description);
		assertEquals(2, maker.blondeColors.size());
		assertEquals(1, maker.blackColors.size());
		// Only colours that carry a real tone are referenced. In the next test, the one entry with
		// tone "4" is the sole referenced colour, while entries that fell back to tone "0" are
		// left out.
		assertEquals(7, maker.referencedColors.size());
		ImageEntry red = maker.redColors.get(1);
		assertEquals(0xFFA52A2A, red.color);
		assertEquals("Mahagoni", red.name);
		assertEquals("2", red.tone);
	}

	@Test
	public void branchesGiveTheDocumentedDefaults() {
		// Fallbacks checked below: an empty idAkt gives 0, and a promo without a label gives a
		// null label. dm_m and novo are true only for "1". An unreadable colour gives 0, and a
		// product without dat maps to "". An empty or missing ton becomes "0".
		assertTrue(parse("<zbirno>"
				+ "<aktuelnosti><aktuelnost><idAkt></idAkt><naslov>A</naslov></aktuelnost></aktuelnosti>"
				+ "<akt_pr><naslov>P</naslov></akt_pr>"
				+ "<popusti><popust><dm_m>1</dm_m></popust><popust><dm_m>2</dm_m></popust></popusti>"
				+ "<ponude><ponuda><novo>1</novo></ponuda><ponuda><novo>da</novo></ponuda></ponude>"
				+ "<nokti><proizv><nok><boja>#FF0000</boja></nok><nok><boja>nije boja</boja></nok></proizv></nokti>"
				+ "<promo><brend><prod><id_pro>1</id_pro><dat>d1</dat></prod><prod><id_pro>2</id_pro></prod></brend></promo>"
				+ "<boje><bPro><plave><boja ton=\"4\"><kod>#000000</kod></boja><boja ton=\"\"><kod>x</kod></boja></plave>"
				+ "<crvene><boja ton=\"0\"/></crvene><smedje><boja/></smedje></bPro></boje>"
				+ "</zbirno>"));
		assertEquals(0, dm.getActualities().get(0).id);
		assertEquals("A", dm.getActualities().get(0).title);
		assertNull(dm.getListItem().label);
		assertEquals("P", dm.getListItem().title);
		assertTrue(dm.getDiscounts().get(0).isDmBrand);
		assertFalse(dm.getDiscounts().get(1).isDmBrand);
		assertTrue(dm.getOffers().get(0).isNew);
		assertFalse(dm.getOffers().get(1).isNew);
		Gallery nails = dm.getGalleries().get(0);
		assertEquals(0xFFFF0000, nails.images.get(0).color);
		assertEquals(0, nails.images.get(1).color);
		assertEquals("", dm.getParamRecords().get(0).params.get("2"));
		assertEquals("d1", dm.getParamRecords().get(0).params.get("1"));

		ColorGroup maker = dm.getColorGroups().get(0);
		assertEquals("4", maker.blondeColors.get(0).tone);
		assertEquals(0xFF000000, maker.blondeColors.get(0).color);
		assertEquals("0", maker.blondeColors.get(1).tone);
		assertEquals(0, maker.blondeColors.get(1).color);
		assertEquals("0", maker.redColors.get(0).tone);
		assertEquals("0", maker.brownColors.get(0).tone);
		assertEquals(Arrays.asList(maker.blondeColors.get(0)), maker.referencedColors);
	}

	@Test
	public void malformedOrForeignDocumentKeepsWhatWasRead() {
		// With a root other than zbirno the parse fails and nothing is added, even though a full
		// news item sits inside.
		assertFalse(parse("<other><aktuelnosti><aktuelnost><naslov>A</naslov></aktuelnost></aktuelnosti></other>"));
		assertEquals(0, dm.getActualities().size());
		// A cut-off document fails, but the first news item, completed before the break, stays in
		// the list.
		assertFalse(parse("<zbirno><aktuelnosti><aktuelnost><naslov>A</naslov></aktuelnost><aktuelnost>"));
		assertEquals(1, dm.getActualities().size());
		assertEquals("A", dm.getActualities().get(0).title);
	}

	@Test
	public void clearDataEmptiesListsAndObjectsSoTheNextParseStartsFresh() throws Exception {
		parse(dataXml());
		// A second parse appends rather than replaces: 4 + 4 = 8 news items.
		parse(dataXml());
		assertEquals(8, dm.getActualities().size());
		// clearData empties all seven lists and resets the single objects: banner id 0, promo
		// title null and option value null.
		dm.clearData();
		assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0), Arrays.asList(dm.getActualities().size(),
				dm.getDiscounts().size(), dm.getOffers().size(), dm.getHairstyles().size(),
				dm.getGalleries().size(), dm.getParamRecords().size(), dm.getColorGroups().size()));
		assertEquals(0, dm.getBannerInfo().id);
		assertNull(dm.getListItem().title);
		assertNull(dm.getOption().value);
		// After clearing, one parse gives the normal counts again, 4 news items and 3 colour
		// makers.
		parse(dataXml());
		assertEquals(4, dm.getActualities().size());
		assertEquals(3, dm.getColorGroups().size());
		assertEquals("normal", dm.getListItem().label);
	}
}
