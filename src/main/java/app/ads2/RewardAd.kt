package app.ads2

/** A rewarded video ad ready to play (the reward screen plays one when the ad SDK provides it). */
interface RewardAd
