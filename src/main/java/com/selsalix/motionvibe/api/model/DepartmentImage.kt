/*
 * Parses one GetDepartmentImages row. Every field is nullable, so a caller must handle a row with
 * no id, link or image.
 */
package com.selsalix.motionvibe.api.model

import com.google.gson.annotations.SerializedName

data class DepartmentImage(
    @SerializedName("DepartmentName") val departmentName: String?,
    @SerializedName("DepartmentID") val departmentID: Int?,
    @SerializedName("NetworkScheduleID") val networkScheduleID: Int?,
    @SerializedName("NetworkCategoryID") val networkCategoryID: Int?,
    @SerializedName("ImageURL") val imageURL: String?,
    @SerializedName("DepartmentLink") val departmentLink: String?,
    @SerializedName("ImageDrawable") val imageDrawable: Int?
)
