/*
 * Builders for the three sample entities, each covering every instance field of its entity. A
 * field marked IdFieldName stands for the named id field, here each farmId, and each build only
 * creates an empty entity.
 */
package cloud.belvitro.sample;

import com.belvitro.artery.testing.entitybuilder.EntityBuilder;
import com.belvitro.artery.testing.entitybuilder.annotation.IdFieldName;

public class SampleBuilders {

	public static class FarmBuilder extends EntityBuilder<FarmBuilder, Farm> {
		String name;

		@Override
		protected Farm build() {
			return new Farm();
		}
	}

	public static class PlotBuilder extends EntityBuilder<PlotBuilder, Plot> {
		@IdFieldName("farmId")
		FarmBuilder farm;

		String mainCropId;

		@Override
		protected Plot build() {
			return new Plot();
		}
	}

	public static class CropBuilder extends EntityBuilder<CropBuilder, Crop> {
		@IdFieldName("farmId")
		FarmBuilder farm;

		String plotId;

		@Override
		protected Crop build() {
			return new Crop();
		}
	}
}
