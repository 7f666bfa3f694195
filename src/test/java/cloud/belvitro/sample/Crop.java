package cloud.belvitro.sample;

import com.belvitro.artery.data.metamodel.Entity;
import com.belvitro.artery.data.metamodel.EntityBase;
import com.belvitro.artery.data.metamodel.EntityReference;

/**
 * References both its plot and the plot's farm; its static, final and transient fields need no
 * builder field.
 */
@Entity
public class Crop extends EntityBase {
	/**
	 * Static, so the builder consistency check asks CropBuilder for no matching field.
	 */
	static String defaultVariety = "wheat";

	/**
	 * Set through CropBuilder.farm, which IdFieldName maps to this field.
	 */
	@EntityReference(Farm.class)
	String farmId;

	/**
	 * Plot.mainCropId points back here, so Plot and Crop reference each other.
	 */
	@EntityReference(Plot.class)
	String plotId;

	final String kind = "crop";

	transient String note;
}
