/*
 * Module configuration assembled in code through its Builder rather than parsed, and carried
 * between components as a Parcelable. The Builder writes straight into one DynamicModuleConfig
 * instance, and the getters read those fields back, substituting defaults for unset type, variant
 * and data type. Elements, collection, sub-module and page building all return null here. Parcel
 * writing and the private parcel constructor must handle the same ten fields in the same order, or
 * every later field is read from the wrong position.
 */
package tv.caldelio.threeready.ui.config.model

import android.os.Parcel
import android.os.Parcelable

import tv.caldelio.threeready.api.config.model.page.ModuleConfig
import tv.caldelio.threeready.api.config.model.page.ModuleDataSourceConfig
import tv.caldelio.threeready.api.config.model.page.ModuleDataType
import tv.caldelio.threeready.api.config.model.page.ModuleItem
import tv.caldelio.threeready.api.config.model.page.ModuleStyle
import tv.caldelio.threeready.api.config.model.page.ModuleType
import tv.caldelio.threeready.api.config.model.page.ModuleVariant
import tv.caldelio.threeready.api.generic.helper.CloneUtils

/**
 * Data object class containing module config data
 */
class DynamicModuleConfig : ModuleConfig {
	private var _id: String? = null
	private var _title: String? = null
	private var _type: ModuleType? = null
	private var _dataType: ModuleDataType? = null
	private var _variant: ModuleVariant? = null
	private var _dataSource: ModuleDataSourceConfig? = null
	private var _style: ModuleStyle? = null
	private var _items: List<ModuleItem>? = null
	private var _subModule: DynamicModuleConfig? = null
	private var _loading = false

	override fun getId(): String? {
		return _id
	}

	override fun getTitle(): String? {
		return _title
	}

	/**
	 * An unset type falls back to Collection, so a module built without setType or setModuleType
	 * still reports a type.
	 */
	override fun getType(): ModuleType {
		return _type ?: ModuleType.Collection
	}

	/**
	 * Defaults to A1 when no variant was given.
	 */
	override fun getVariant(): ModuleVariant {
		return _variant ?: ModuleVariant.A1
	}

	/**
	 * Defaults to Mixed when no data type was given.
	 */
	override fun getDataType(): ModuleDataType {
		return _dataType ?: ModuleDataType.Mixed
	}

	override fun getDataSource(): ModuleDataSourceConfig? {
		return _dataSource
	}

	override fun getElements(): Nothing? {
		return null
	}

	override fun getCollection(): Nothing? {
		return null
	}

	override fun getItems(): List<ModuleItem>? {
		return _items
	}

	override fun getSubModule(): Nothing? {
		return null
	}

	override fun getModuleStyle(): ModuleStyle? {
		return _style
	}

	override fun buildPage(): Nothing? {
		return null;
	}

	/**
	 * Besides the title, the loading flag is the only state that can be changed through the
	 * interface after building, and it is kept when parceling.
	 */
	override fun isLoading(): Boolean {
		return _loading;
	}

	override fun setLoading(loading: Boolean) {
		_loading = loading;
	}

	override fun setTitle(title: String) {
		_title = title
	}

	/**
	 * Every setter mutates the same instance that build returns, so build hands out that one
	 * object each time and setters called after build still change it.
	 */
	class Builder {
		var moduleConfig: DynamicModuleConfig = DynamicModuleConfig()
		fun setId(id: String?): Builder {
			moduleConfig._id = id
			return this
		}

		fun setType(type: ModuleType?): Builder {
			moduleConfig._type = type
			return this
		}

		fun setDataType(dataType: ModuleDataType?): Builder {
			moduleConfig._dataType = dataType
			return this
		}

		fun setVariant(variant: ModuleVariant?): Builder {
			moduleConfig._variant = variant
			return this
		}

		fun setStyle(style: ModuleStyle?): Builder {
			moduleConfig._style = style
			return this
		}

		fun setItems(items: List<ModuleItem>?): Builder {
			moduleConfig._items = items
			return this
		}

		fun setSubModule(subModule: DynamicModuleConfig?): Builder {
			moduleConfig._subModule = subModule
			return this
		}

		fun setTitle(title: String?): Builder {
			moduleConfig._title = title
			return this
		}

		/**
		 * The three setModuleType overloads are chosen by argument type and write the same fields
		 * as setType, setVariant and setDataType.
		 */
		fun setModuleType(moduleType: ModuleType?): Builder {
			moduleConfig._type = moduleType
			return this
		}

		fun setModuleType(variant: ModuleVariant?): Builder {
			moduleConfig._variant = variant
			return this
		}

		fun setModuleType(dataType: ModuleDataType?): Builder {
			moduleConfig._dataType = dataType
			return this
		}

		fun setDataSourceConfig(dataSource: ModuleDataSourceConfig?): Builder {
			moduleConfig._dataSource = dataSource
			return this
		}

		fun build(): DynamicModuleConfig {
			return moduleConfig
		}
	}

	constructor()
	/**
	 * Reads the fields in the exact order writeToParcel writes them.
	 */
	private constructor(parcel: Parcel) {
		_id = parcel.readString();
		_title = parcel.readString();
		_type = parcel.readParcelable(ModuleType::class.java.classLoader);
		_dataType = parcel.readParcelable(ModuleDataType::class.java.classLoader);
		_variant = parcel.readParcelable(ModuleVariant::class.java.classLoader);
		_dataSource = parcel.readParcelable(ModuleDataSourceConfig::class.java.classLoader);
		_style = parcel.readParcelable(ModuleStyle::class.java.classLoader);
		// Pre-filled with an empty list so readList has a target to fill, which means _items is
		// never null after reading.
		_items = ArrayList();
		parcel.readList(_items as MutableList<out ModuleItem?>, ModuleItem::class.java.classLoader);
		_subModule = parcel.readParcelable(ModuleConfig::class.java.classLoader);
		// A null result from the byte conversion is treated as not loading.
		_loading = CloneUtils.byteToBoolean(parcel.readByte()) ?: false;
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Order here defines the parcel layout; any added field must go at the same position in the
	 * parcel constructor.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(_id);
		dest.writeString(_title);
		dest.writeParcelable(_type, flags);
		dest.writeParcelable(_dataType, flags);
		dest.writeParcelable(_variant, flags);
		dest.writeParcelable(_dataSource,flags);
		dest.writeParcelable(_style, flags);
		dest.writeList(_items);
		dest.writeParcelable(_subModule, flags);
		dest.writeByte(CloneUtils.booleanToByte(_loading));
	}

	companion object CREATOR : Parcelable.Creator<DynamicModuleConfig> {
		override fun createFromParcel(source: Parcel)
			= DynamicModuleConfig(source)

		override fun newArray(size: Int): Array<DynamicModuleConfig?> {
			return arrayOfNulls(size)
		}
	}
}
