/*
 * Entity referencing its farm and its main crop, and Crop's plotId reference back to Plot closes a
 * cycle.
 */
package cloud.belvitro.sample;

import com.belvitro.artery.data.metamodel.Entity;
import com.belvitro.artery.data.metamodel.EntityBase;
import com.belvitro.artery.data.metamodel.EntityReference;

@Entity
public class Plot extends EntityBase {
	@EntityReference(Farm.class)
	String farmId;

	@EntityReference(Crop.class)
	String mainCropId;
}
