/*
 * Calls ensureBuild on each given builder, taken either from a varargs array or from several
 * lists, in the order given; null lists are skipped, while a null entry throws
 * NullPointerException.
 */
package cloud.belvitro.testing;

import com.belvitro.artery.testing.entitybuilder.EntityBuilder;

import java.util.List;

public class EntityBuilderUtil {

	public static void ensureBuild(EntityBuilder <?, ?> ... builders) {
		for (EntityBuilder<?, ?> builder : builders) {
			builder.ensureBuild();
		}
	}

	@SafeVarargs
	public static void ensureBuildForList(List<? extends EntityBuilder <?, ?>> ... builderLists) {
		for (List<? extends EntityBuilder<?, ?>> builderList : builderLists) {
			if (builderList != null) {
				for (EntityBuilder<?, ?> builder : builderList) {
					builder.ensureBuild();
				}
			}
		}
	}
}
