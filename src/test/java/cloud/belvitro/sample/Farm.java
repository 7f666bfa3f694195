/*
 * Root entity of the sample tree; it references no other entity.
 */
package cloud.belvitro.sample;

import com.belvitro.artery.data.metamodel.Entity;
import com.belvitro.artery.data.metamodel.EntityBase;

@Entity
public class Farm extends EntityBase {
	String name;
}
