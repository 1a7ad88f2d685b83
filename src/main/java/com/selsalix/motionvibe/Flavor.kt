/*
 * Lists the club builds and picks the current one from BuildConfig.FLAVOR when the companion is
 * first loaded. valueOf is case-sensitive, so FLAVOR must match an entry name exactly, or loading
 * the companion throws IllegalArgumentException.
 */
package com.selsalix.motionvibe

/**
 * The club apps built from this code. Each build is one flavor, named by BuildConfig.FLAVOR.
 */
@Suppress("EnumEntryName")
enum class Flavor {
    americanfamilyfitness,
    californiafamilyfitness,
    cambridgegroup,
    centeredfitness,
    coloradoathleticclub,
    concourse,
    copperminefitness,
    crossroadfitness,
    dynamicdimensions,
    fitnessedge,
    fitnessformula,
    focusonfitness,
    galterlifecenter,
    ggorange,
    goldsbangor,
    goldsmd,
    headwaters,
    healthtrax,
    ironboundgym,
    jccns,
    jccweinstein,
    johnreed,
    justmoveathletic,
    kohlsfitness,
    mayfair,
    merritgoogle,
    mossa,
    nasastarport,
    newmilford,
    newtowncc,
    nikegoogle,
    onelifegoogle,
    ontario,
    rockcreek,
    shgoogle,
    tilton,
    townplacefitness,
    transformationsfitness,
    villasport,
    wac,
    westlafayette,
    xtremefitnesssolutions,
    ymcaacrc,
    ymcaaustin,
    ymcablackhawk,
    ymcaboston,
    ymcabrbooking,
    ymcacapecod,
    ymcafoothills,
    ymcagallatinvalley,
    ymcaglensfalls,
    ymcahampshire,
    ymcahonolulu,
    ymcahopkinsville,
    ymcainlandnw,
    ymcakalamazoo,
    ymcakeenefamily,
    ymcalongbeach,
    ymcalosalamos,
    ymcamankatofamily,
    ymcamarshall,
    ymcamarshalltown,
    ymcametronorth,
    ymcamontclair,
    ymcanorthwestern,
    ymcaoldcolony,
    ymcaracinefamily,
    ymcariverbrook,
    ymcawestportweston,
    yvibe;

    companion object {
        /**
         * With FLAVOR set to "concourse", this is concourse, which is in mainFlavours, so
         * isMainFlavours returns true.
         */
        val flavor: Flavor = Flavor.valueOf(BuildConfig.FLAVOR)

        /**
         * Only these five entries count as main flavours; every other entry makes isMainFlavours
         * return false.
         */
        private val mainFlavours = setOf(concourse, onelifegoogle, shgoogle, merritgoogle, nikegoogle)

        fun isMainFlavours(): Boolean = flavor in mainFlavours
    }
}
