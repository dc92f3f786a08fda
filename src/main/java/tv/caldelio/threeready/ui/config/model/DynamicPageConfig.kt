/*
 * Page configuration built in code through its Builder, holding an id, a title and a list of
 * module configs, and passed around as a Parcelable. Type, sub-pages, menu items, layout config
 * and module building all return null. Instances come only from the Builder or from a parcel,
 * since the no-argument constructor is private.
 */
package tv.caldelio.threeready.ui.config.model

import android.os.Parcel
import android.os.Parcelable

import tv.caldelio.threeready.api.config.model.ContentConfig
import tv.caldelio.threeready.api.config.model.page.ModuleConfig
import tv.caldelio.threeready.api.config.model.page.PageConfig

/**
 * Data object class containing page specific data
 */
class DynamicPageConfig : PageConfig {
	private var _id: String? = null
	private var _title: String? = null
	private var _modules: List<ModuleConfig>? = null

	private constructor()

	override fun getId(): String? {
		return _id
	}

	override fun getTitle(): String? {
		return _title
	}

	override fun getType(): Nothing? {
		return null
	}

	override fun getSubPages(): Nothing? {
		return null
	}

	override fun getMenuItems(contentConfig: ContentConfig): Nothing? {
		return null
	}

	override fun getLayoutConfig(): Nothing? {
		return null
	}

	override fun getModules(): List<ModuleConfig>? {
		return _modules
	}

	override fun build(moduleConfig: ModuleConfig): Nothing? {
		return null
	}

	class Builder {
		/**
		 * Build returns this same instance, so setter calls made after build still change a page
		 * already built.
		 */
		private val pageConfig = DynamicPageConfig()
		fun setId(id: String?): Builder {
			pageConfig._id = id
			return this
		}

		fun setTitle(title: String?): Builder {
			pageConfig._title = title
			return this
		}

		fun setModules(modules: List<ModuleConfig>?): Builder {
			pageConfig._modules = modules
			return this
		}

		/**
		 * Appends one module: plus makes a new list, so a list given to setModules is left
		 * unchanged; setModules(listOf(a)).setModule(b) yields [a, b] while the original stays
		 * [a]. With no list yet, it starts one holding just this module.
		 */
		fun setModule(module: ModuleConfig): Builder {
			val localList = pageConfig._modules
			if (localList != null) {
				pageConfig._modules = localList + module
			} else {
				pageConfig._modules = mutableListOf(module)
			}
			return this
		}

		fun build(): DynamicPageConfig {
			return pageConfig
		}
	}

	constructor(source: Parcel) {
		_id = source.readString();
		_title = source.readString();
		// An empty list is supplied for readList to fill, so modules are never null after reading.
		_modules = ArrayList();
		source.readList(_modules as MutableList<out ModuleConfig?>, ModuleConfig::class.java.classLoader);
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(_id);
		dest.writeString(_title);
		dest.writeList(_modules);
	}

	companion object CREATOR : Parcelable.Creator<DynamicPageConfig> {
		override fun createFromParcel(source: Parcel)
			= DynamicPageConfig(source)

		override fun newArray(size: Int): Array<DynamicPageConfig?> {
			return arrayOfNulls(size)
		}
	}
}
