/*
 * Builds a farm tree with EntityTreeBuilder on the sample entities, where Plot and Crop refer to
 * each other, then checks the stored result. It expects three entities, each handed to the
 * callback before it has an id, and every reference field holding its parent's id. It then deletes
 * the stored entities through the base class.
 */
package cloud.belvitro.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cloud.belvitro.testing.SpringTestBase;
import cloud.belvitro.testing.entityTreeBuilder.EntityTreeBuilder;

import com.belvitro.artery.data.metamodel.EntityBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class FarmTreeTest extends SpringTestBase {

	@Autowired
	private FarmRepository farmRepository;

	@Autowired
	private PlotRepository plotRepository;

	@Autowired
	private CropRepository cropRepository;

	@Test
	public void buildsEachEntityOnceWithItsParentIdsAcrossACycleAndClearsThem() {
		List<Object> seen = new ArrayList<>();
		// The callback expects each entity before it gets an id, and three calls mean Farm, Plot
		// and Crop were each built once despite the cycle.
		Farm farm = EntityTreeBuilder.buildEntityTree(Farm.class, entity -> {
			assertNull(((EntityBase) entity).getId());
			seen.add(entity);
		});

		assertEquals(3, seen.size());
		assertEquals(farm.getId(), farmRepository.findAll().get(0).getId());
		Plot plot = plotRepository.findAll().get(0);
		Crop crop = cropRepository.findAll().get(0);
		assertEquals(farm.getId(), plot.farmId);
		assertEquals(farm.getId(), crop.farmId);
		assertEquals(plot.getId(), crop.plotId);
		assertEquals(crop.getId(), plot.mainCropId);

		// deleteAll comes from SpringTestBase, and the final check covers the repository deleted
		// last.
		deleteAll(farmRepository);
		deleteAll(plotRepository);
		deleteAll(cropRepository);
		assertTrue(cropRepository.findAll().isEmpty());
	}
}
